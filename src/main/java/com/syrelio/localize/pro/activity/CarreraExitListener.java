package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owning CarreraActivity, whichever dialog or button fired
 * it.
 */
class CarreraExitListener implements DialogInterface.OnClickListener {
    final CarreraActivity activity;

    CarreraExitListener(final CarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
