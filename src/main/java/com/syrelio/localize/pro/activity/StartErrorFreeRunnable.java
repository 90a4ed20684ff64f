/*
 * UI-thread step after the server answers "-1" to a ride start. It shows the ride error, then
 * resets the given button to the free icon and description and sets ConsultaPosicion.estadoInicial
 * to "1", the value EstadoClickListener uses for free.
 */
package com.syrelio.localize.pro.activity;

import android.widget.ImageView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.service.ConsultaPosicion;

class StartErrorFreeRunnable implements Runnable
{

    final  StartCarreraRunnable parent;
    private final ImageView imageView;
    StartErrorFreeRunnable(StartCarreraRunnable aParent,
                           ImageView aImageView) {
        parent = aParent;
        this.imageView = aImageView;
    }

    @Override
    public void run()
    {
        this.parent.activity.showCarreraError();
        this.imageView.setImageResource(R.drawable.libre2);
        ConsultaPosicion.estadoInicial = "1";
        this.imageView.setContentDescription(parent.activity.getString(R.string.libre));

    }
}
