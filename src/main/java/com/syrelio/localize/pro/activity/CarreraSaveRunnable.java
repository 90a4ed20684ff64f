/*
 * Runnable that holds a result code, country, city and coordinates, and when run passes them
 * unchanged to the CarreraActivity's showErrorDialog. Capturing them at construction lets the
 * dialog call be deferred to whatever thread runs it.
 */
package com.syrelio.localize.pro.activity;

class CarreraSaveRunnable implements Runnable {
    final CarreraActivity activity;
    private final int result;
    private final String pais;
    private final String ciudad;
    private final double lng;
    private final double lat;

    CarreraSaveRunnable(final CarreraActivity owner, final int result, final String pais,
            final String ciudad, final double lng, final double lat) {
        activity = owner;
        this.result = result;
        this.pais = pais;
        this.ciudad = ciudad;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public void run() {
        activity.showErrorDialog(result, pais, ciudad, lng, lat);
    }
}
