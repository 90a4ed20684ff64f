/*
 * "No" handler of the internet prompt: it closes the dialog, sets internetActivo to true, logs the
 * event and calls empezarApp without opening any settings screen.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.util.Log;

class InicioInternetCancelListener implements DialogInterface.OnClickListener {
    final InicioInternetHandler handler;

    InicioInternetCancelListener(final InicioInternetHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        handler.activity.internetActivo = true;
        Log.i("InicioActivity", "en internet");
        handler.activity.empezarApp();
    }
}
