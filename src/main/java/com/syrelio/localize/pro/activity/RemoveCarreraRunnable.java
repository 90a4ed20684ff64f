package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.ConsultaPosicion;

class RemoveCarreraRunnable implements Runnable {

	private final Carrera carrera;
	final CancelCarreraRunnable cancelRunnable;

	RemoveCarreraRunnable(CancelCarreraRunnable cancelRunnable, Carrera carrera) {
		this.cancelRunnable = cancelRunnable;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		cancelRunnable.activity.showCarreraDialog(false,
				carrera.getAddress(), "causa");
		// indexOf matches using Carrera.equals; -1 means the ride is no longer listed, so nothing
		// is removed.
		// Locked as ConsultaPosicion locks it, so no other thread changes the list in between.
		synchronized (ConsultaPosicion.carrerasPendientes) {
			int index = ConsultaPosicion.carrerasPendientes
					.indexOf(carrera);
			if (index != -1) {
				ConsultaPosicion.carrerasPendientes.remove(index);
			}
		}

	}
}
