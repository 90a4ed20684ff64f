/*
 * On click, cancels the activity's current ride and then opens the taxi screen with no route,
 * passing three nulls.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class CarreraConfirmClickListener implements View.OnClickListener {
	final CarreraActivity activity;
	CarreraConfirmClickListener(CarreraActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.cancelCarrera(activity.carrera);
		activity.openTaxiWithRoute(null, null, null);
	}
}
