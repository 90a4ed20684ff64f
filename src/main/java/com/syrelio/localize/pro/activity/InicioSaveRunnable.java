package com.syrelio.localize.pro.activity;

/**
 * Runnable that holds a result code, country, city and coordinates, and when run passes them
 * unchanged to the InicioActivity's mostrarDialogoError. Capturing them at construction lets the
 * dialog call be deferred to whatever thread runs it.
 */
class InicioSaveRunnable implements Runnable {
    final InicioActivity activity;
    private final int res;
    private final String pais;
    private final String ciudad;
    private final double lng;
    private final double lat;

    InicioSaveRunnable(final InicioActivity owner, final int res, final String pais,
            final String ciudad, final double lng, final double lat) {
        activity = owner;
        this.res = res;
        this.pais = pais;
        this.ciudad = ciudad;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public void run() {
        activity.mostrarDialogoError(res, pais, ciudad, lng, lat);
    }
}
