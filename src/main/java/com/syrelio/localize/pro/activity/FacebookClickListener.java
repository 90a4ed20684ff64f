/*
 * Calls AcercaDe.lanzarFacebook with a null argument whenever the view is clicked.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class FacebookClickListener implements View.OnClickListener {
	final AcercaDe activity;
	FacebookClickListener(AcercaDe activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.lanzarFacebook(null);
	}
}
