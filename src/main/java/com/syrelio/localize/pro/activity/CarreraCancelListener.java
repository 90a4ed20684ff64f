/*
 * Dialog button handler that cancels the dialog, opens a taxi route to the current ride's position
 * through openTaxiWithRoute, and then finishes the CarreraActivity.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class CarreraCancelListener implements DialogInterface.OnClickListener {
    final CarreraActivity activity;

    CarreraCancelListener(final CarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        // Longitude is passed before latitude, and each is narrowed from Double to float.
        activity.openTaxiWithRoute(null, activity.carrera.getLongitude().floatValue(), activity.carrera
                .getLatitude().floatValue());
        activity.finish();
    }
}
