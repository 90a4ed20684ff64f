/*
 * Runnable that looks up the address of a given Location through buscarDireccion on whatever
 * thread runs it. It then posts InicioLocationUiRunnable to the UI thread, which calls empezarApp.
 */
package com.syrelio.localize.pro.activity;

import android.location.Location;

class InicioLocationChangedRunnable implements Runnable {
    final InicioActivity activity;
    private final Location location;

    InicioLocationChangedRunnable(final InicioActivity owner, final Location l) {
        activity = owner;
        location = l;
    }

    @Override
    public void run() {
        activity.buscarDireccion(location.getLatitude(),
                location.getLongitude());
        // Posting comes after the lookup, so empezarApp runs once buscarDireccion has returned.
        activity.runOnUiThread(new Thread(new InicioLocationUiRunnable(this)));
    }
}
