/*
 * Posted for the accept reply -4; shows the failed-ride dialog with the address and the same
 * not-available text that UnavailableErrorRunnable shows for -5.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;

class NotAvailableRunnable implements Runnable {
	final AcceptCarreraRunnable acceptRunnable;
	private final Carrera carrera;

	NotAvailableRunnable(AcceptCarreraRunnable acceptRunnable, Carrera carrera) {
		this.acceptRunnable = acceptRunnable;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		acceptRunnable.activity.showCarreraDialog(false,
				carrera.getAddress(),
				acceptRunnable.activity.getString(R.string.error_no_disponible));
	}
}
