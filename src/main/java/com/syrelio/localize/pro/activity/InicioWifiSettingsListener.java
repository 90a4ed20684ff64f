/*
 * "Yes" handler of the network prompt: it opens the location source settings, the same screen the
 * GPS prompt uses, and sets wifiActivo to true. It does not call empezarApp.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;

class InicioWifiSettingsListener implements DialogInterface.OnClickListener {
    final InicioWifiHandler handler;

    InicioWifiSettingsListener(final InicioWifiHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        final Intent intent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        handler.activity.startActivity(intent);
        handler.activity.wifiActivo = true;
    }
}
