package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owning InicioActivity, whichever dialog or button fired
 * it.
 */
class InicioFinishListener implements DialogInterface.OnClickListener {
    final InicioActivity activity;

    InicioFinishListener(final InicioActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
