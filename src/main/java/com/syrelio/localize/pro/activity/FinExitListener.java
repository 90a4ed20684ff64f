package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owning FinCarreraActivity, whichever dialog or button
 * fired it.
 */
class FinExitListener implements DialogInterface.OnClickListener {
    final FinCarreraActivity activity;

    FinExitListener(final FinCarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
