/*
 * "No" handler of the GPS prompt: it closes the dialog, sets gpsActivo to true, logs the event and
 * calls empezarApp without opening any settings screen.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.util.Log;

class InicioGpsCancelListener implements DialogInterface.OnClickListener {
    final InicioGpsHandler handler;

    InicioGpsCancelListener(final InicioGpsHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        handler.activity.gpsActivo = true;
        Log.i("InicioActivity", "en gps");
        handler.activity.empezarApp();
    }
}
