/*
 * Posted to the UI thread when accepting returns "-2"; it shows the failure dialog with the
 * authentication-error string while the task registers the user again.
 */
package com.syrelio.localize.pro.data;

import com.syrelio.localize.pro.R;

class AuthErrorRunnable implements Runnable {
	final AcceptCarreraTask owner;
	private final Carrera carrera;
	
	AuthErrorRunnable(AcceptCarreraTask acceptCarreraTask, Carrera carrera) {
		this.owner = acceptCarreraTask;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		owner.owner.showAcceptDialog(false, carrera.getAddress(), owner.owner.activity.getString(R.string.error_autenticacion));
	}
}
