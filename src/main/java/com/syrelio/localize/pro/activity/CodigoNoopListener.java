package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click does nothing beyond what the dialog itself does when a button
 * is pressed.
 */
class CodigoNoopListener implements DialogInterface.OnClickListener {
    final IntroducirCodigo activity;

    CodigoNoopListener(final IntroducirCodigo owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
