/*
 * UI-thread step after the server answers "-2" to a ride start. It shows the ride error, then
 * returns the given button to the free icon and description and sets
 * ConsultaPosicion.estadoInicial to "1", matching EstadoClickListener's free state.
 */
package com.syrelio.localize.pro.activity;

import android.widget.ImageView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.service.ConsultaPosicion;

class StartFailedFreeRunnable implements Runnable
{

    final  StartCarreraRunnable parent;
    private final ImageView imageView;
    StartFailedFreeRunnable(StartCarreraRunnable aParent,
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
