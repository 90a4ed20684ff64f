package com.syrelio.localize.pro.activity;

import android.view.View;

class CarreraShowClickListener implements View.OnClickListener {
	final CarreraActivity activity;
	CarreraShowClickListener(CarreraActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Opens the taxi view for the activity's current carrera without submitting it.
		activity.openTaxiWithCarrera(activity.carrera);
	}
}
