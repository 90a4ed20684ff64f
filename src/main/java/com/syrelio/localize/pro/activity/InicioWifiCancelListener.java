/*
 * "No" handler of the network prompt: it closes the dialog, sets wifiActivo to true, logs the
 * event and calls empezarApp without opening any settings screen.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.util.Log;

class InicioWifiCancelListener implements DialogInterface.OnClickListener {
    final InicioWifiHandler handler;

    InicioWifiCancelListener(final InicioWifiHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        handler.activity.wifiActivo = true;
        Log.i("InicioActivity", "en wif");
        handler.activity.empezarApp();
    }
}
