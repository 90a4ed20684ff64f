package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Forwards the country, city and coordinates captured at construction to openIntroducirCodigo. The
 * dialog and the pressed button index are ignored.
 */
class FinDialogSaveListener implements DialogInterface.OnClickListener {
    final FinCarreraActivity activity;
    private final String pais;
    private final String ciudad;
    private final double lng;
    private final double lat;

    FinDialogSaveListener(final FinCarreraActivity owner, final String pais, final String ciudad,
            final double lng, final double lat) {
        activity = owner;
        this.pais = pais;
        this.ciudad = ciudad;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.openIntroducirCodigo(pais, ciudad, lng, lat);
    }
}
