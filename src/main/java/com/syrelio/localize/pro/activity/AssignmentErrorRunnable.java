/*
 * Runs on the UI thread for any accept reply not matched elsewhere and shows the failed-ride
 * dialog with the ride's address and the assignment error text.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;

class AssignmentErrorRunnable implements Runnable {
	final AcceptCarreraRunnable acceptRunnable;
	private final Carrera carrera;

	AssignmentErrorRunnable(AcceptCarreraRunnable acceptRunnable, Carrera carrera) {
		this.acceptRunnable = acceptRunnable;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		acceptRunnable.activity.showCarreraDialog(false,
				carrera.getAddress(),
				acceptRunnable.activity.getString(R.string.error_asignacion));
	}
}
