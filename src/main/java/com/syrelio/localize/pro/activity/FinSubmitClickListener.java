/*
 * Click listener that reads the rating and the typed price from the FinCarreraActivity and passes
 * both, with the current ride, to finishCarrera.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class FinSubmitClickListener implements View.OnClickListener {
    final FinCarreraActivity activity;

    FinSubmitClickListener(final FinCarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        // This stays null when the activity has no rating bar.
        Float rating = null;
        if (activity.ratingBar != null) {
            rating = activity.ratingBar.getRating();
        }
        Double number = null;
        if (activity.precioView != null) {
            // Text that does not parse, such as "" or "12,5", leaves number null instead of
            // stopping the submit.
            try {
                number = Double.valueOf(activity.precioView.getText().toString());
            } catch (final Exception e) {

            }
        }

        activity.finishCarrera(activity.carrera, number, rating);
    }
}
