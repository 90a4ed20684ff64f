/*
 * UI-thread step posted by AcceptCarreraTask on an "OK" reply; owner.owner reaches the fragment,
 * whose activity supplies both the preferences and the dialog context.
 */
package com.syrelio.localize.pro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrelio.localize.pro.service.TaxiServerClient;

class AcceptSuccessRunnable implements Runnable {
	final AcceptCarreraTask owner;
	private final Carrera carrera;
	
	AcceptSuccessRunnable(AcceptCarreraTask acceptCarreraTask, Carrera carrera) {
		this.owner = acceptCarreraTask;
		this.carrera = carrera;
	}
	
	/**
	 * Stores the ride in the private preferences before showing the success dialog.
	 */
	@Override
	public void run() {
		Log.d(CarreraDialogFragment.TAG, "actividad"+ owner.owner.activity);
		SharedPreferences sp = owner.owner.activity.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
		TaxiServerClient.saveCarrera(sp, carrera);
		// Passing true selects the success branch, so the null error message is never read.
		owner.owner.showAcceptDialog(true, carrera.getAddress(), null);
	}
}
