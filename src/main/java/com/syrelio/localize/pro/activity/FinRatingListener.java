/*
 * Rating bar listener that copies each new rating into the activity's votos field.
 */
package com.syrelio.localize.pro.activity;

import android.widget.RatingBar;

class FinRatingListener implements RatingBar.OnRatingBarChangeListener {
    final FinCarreraActivity activity;

    FinRatingListener(final FinCarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating,
            final boolean fromUser) {
        // The value is stored whether fromUser is true or the change came from code.
        activity.votos = rating;
    }
}
