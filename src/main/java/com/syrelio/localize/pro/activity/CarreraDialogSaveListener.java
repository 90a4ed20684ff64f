package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Forwards the topic, body and coordinates captured at construction to openIntroducirCodigo. The
 * dialog and the pressed button index are ignored.
 */
class CarreraDialogSaveListener implements DialogInterface.OnClickListener {
    final CarreraActivity activity;
    private final String topic;
    private final String body;
    private final double latitude;
    private final double longitude;

    CarreraDialogSaveListener(final CarreraActivity owner, final String topic, final String body,
            final double latitude, final double longitude) {
        activity = owner;
        this.topic = topic;
        this.body = body;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.openIntroducirCodigo(topic, body, latitude, longitude);
    }
}
