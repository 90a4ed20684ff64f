package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Forwards the country, city and coordinates captured at construction to abrirIntroducirCodigo. The
 * dialog and the pressed button index are ignored.
 */
class InicioDialogListener implements DialogInterface.OnClickListener {
    final InicioActivity activity;
    private final String pais;
    private final String ciudad;
    private final double lng;
    private final double lat;

    InicioDialogListener(final InicioActivity owner, final String pais, final String ciudad,
            final double lng, final double lat) {
        activity = owner;
        this.pais = pais;
        this.ciudad = ciudad;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.abrirIntroducirCodigo(pais, ciudad, lng, lat);
    }
}
