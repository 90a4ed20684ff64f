/*
 * Posted to the UI thread when accepting returns "-4"; it shows the failure dialog with the ride's
 * address and the not-available error string.
 */
package com.syrelio.localize.pro.data;

import com.syrelio.localize.pro.R;

class UnavailableRunnable implements Runnable {
	final AcceptCarreraTask owner;
	private final Carrera carrera;
	
	UnavailableRunnable(AcceptCarreraTask acceptCarreraTask, Carrera carrera) {
		this.owner = acceptCarreraTask;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		owner.owner.showAcceptDialog(false, carrera.getAddress(), owner.owner.activity.getString(R.string.error_no_disponible));
	}
}
