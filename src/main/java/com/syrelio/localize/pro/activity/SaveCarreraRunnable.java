/*
 * Runs on the UI thread after an accepted ride. It stores the ride in the private mis_prefs
 * preferences through TaxiServerClient.saveCarrera, then shows the ride dialog in its success form
 * with no message.
 */
package com.syrelio.localize.pro.activity;

import android.content.SharedPreferences;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

class SaveCarreraRunnable implements Runnable {
	final AcceptCarreraRunnable acceptRunnable;
	private final Carrera carrera;

	SaveCarreraRunnable(AcceptCarreraRunnable acceptRunnable, Carrera carrera) {
		this.acceptRunnable = acceptRunnable;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		SharedPreferences settings = acceptRunnable.activity.getSharedPreferences(
				"mis_prefs", TaxiActivity.MODE_PRIVATE);
		TaxiServerClient.saveCarrera(settings, carrera);
		acceptRunnable.activity.showCarreraDialog(true, carrera.getAddress(),
				null);
	}
}
