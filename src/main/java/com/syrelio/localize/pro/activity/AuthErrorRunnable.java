/*
 * Posted when accepting a ride gets the reply -2; shows the ride dialog in its failure form with
 * the ride's address and the authentication error text.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;

class AuthErrorRunnable implements Runnable {
	final AcceptCarreraRunnable acceptRunnable;
	private final Carrera carrera;

	AuthErrorRunnable(AcceptCarreraRunnable acceptRunnable, Carrera carrera) {
		this.acceptRunnable = acceptRunnable;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		acceptRunnable.activity.showCarreraDialog(false,
				carrera.getAddress(),
				acceptRunnable.activity.getString(R.string.error_autenticacion));
	}
}
