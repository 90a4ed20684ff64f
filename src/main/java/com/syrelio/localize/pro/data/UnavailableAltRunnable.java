/*
 * Posted to the UI thread when accepting returns "-5"; it shows the failure dialog with the same
 * not-available string used for "-4".
 */
package com.syrelio.localize.pro.data;

import com.syrelio.localize.pro.R;

class UnavailableAltRunnable implements Runnable {
	final AcceptCarreraTask owner;
	private final Carrera carrera;
	
	UnavailableAltRunnable(AcceptCarreraTask acceptCarreraTask, Carrera carrera) {
		this.owner = acceptCarreraTask;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		owner.owner.showAcceptDialog(false, carrera.getAddress(), owner.owner.activity.getString(R.string.error_no_disponible));
	}
}
