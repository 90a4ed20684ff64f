/*
 * "Yes" handler of the GPS prompt: it opens the system location source settings and sets gpsActivo
 * to true. Unlike the "no" handler, it does not call empezarApp.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;

class InicioGpsSettingsListener implements DialogInterface.OnClickListener {
    final InicioGpsHandler handler;

    InicioGpsSettingsListener(final InicioGpsHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        final Intent intent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        handler.activity.startActivity(intent);
        handler.activity.gpsActivo = true;
    }
}
