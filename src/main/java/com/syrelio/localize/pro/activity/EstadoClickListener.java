/*
 * Toggles the free/busy button. Its content description, compared with the libre string, decides
 * the current state. The click then swaps the icon, the description and the shared
 * ConsultaPosicion.estadoInicial ("1" free, "0" busy).
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.service.ConsultaPosicion;

class EstadoClickListener implements  android.view.View.OnClickListener {
    final TaxiActivity activity;

    EstadoClickListener(TaxiActivity parent) {
        this.activity = parent;
    }


    @Override
    public void onClick(View v) {

        if (this.activity.libreButton.getContentDescription().toString().equals(this.activity.getString(R.string.libre))) {
            this.activity.libreButton.setImageResource(R.drawable.ocupado2);
            ConsultaPosicion.estadoInicial = "0";
            this.activity.libreButton.setContentDescription(this.activity.getString(R.string.ocupado));

        } else {
            this.activity.libreButton.setImageResource(R.drawable.libre2);
            ConsultaPosicion.estadoInicial = "1";
            this.activity.libreButton.setContentDescription(this.activity.getString(R.string.libre));

        }
        // Unless the alarm state is "1", the toggle also goes through the activity's ride-start
        // handling with the same button.
        if (!"1".equals(ConsultaPosicion.estadoAlarma)) {
            this.activity.onStartCarreraClick(this.activity.libreButton);
        }

    }

}
