package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Forwards the topic, body and coordinates captured at construction to abrirIntroducirCodigo. The
 * dialog and the pressed button index are ignored.
 */
class InicioDialogListener implements DialogInterface.OnClickListener {
    final InicioActivity activity;
    private final String topic;
    private final String body;
    private final double latitude;
    private final double longitude;

    InicioDialogListener(final InicioActivity owner, final String topic, final String body,
            final double latitude, final double longitude) {
        activity = owner;
        this.topic = topic;
        this.body = body;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.abrirIntroducirCodigo(topic, body, latitude, longitude);
    }
}
