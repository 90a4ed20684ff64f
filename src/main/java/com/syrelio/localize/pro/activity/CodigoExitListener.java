package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owning IntroducirCodigo, whichever dialog or button
 * fired it.
 */
class CodigoExitListener implements DialogInterface.OnClickListener {
    final IntroducirCodigo activity;

    CodigoExitListener(final IntroducirCodigo owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
