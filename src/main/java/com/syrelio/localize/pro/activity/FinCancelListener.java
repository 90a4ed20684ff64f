package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog it belongs to and leaves the
 * FinCarreraActivity open.
 */
class FinCancelListener implements DialogInterface.OnClickListener {
    final FinCarreraActivity activity;

    FinCancelListener(final FinCarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
