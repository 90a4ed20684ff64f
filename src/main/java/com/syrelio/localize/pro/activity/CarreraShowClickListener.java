/*
 * The ride is read from CarreraActivity's carrera field when the click happens, not when the
 * listener is built, so later changes to that field apply.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class CarreraShowClickListener implements View.OnClickListener {
	final CarreraActivity activity;
	CarreraShowClickListener(CarreraActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Accepts the activity's current carrera.
		activity.acceptCarrera(activity.carrera);
	}
}
