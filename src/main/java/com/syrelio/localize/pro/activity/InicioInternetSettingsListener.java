/*
 * "Yes" handler of the internet prompt: it opens the general system settings screen, not a
 * network-specific one, and sets internetActivo to true. Unlike the "no" handler, it does not call
 * empezarApp.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class InicioInternetSettingsListener implements DialogInterface.OnClickListener {
    final InicioInternetHandler handler;

    InicioInternetSettingsListener(final InicioInternetHandler owner) {
        handler = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        handler.activity.startActivity(intent);
        handler.activity.internetActivo = true;
    }
}
