/*
 * Sends a cancel action for one ride with the driver's name, email, position and address, and on
 * OK only logs. On -2 it posts RemoveCarreraRunnable to the UI thread and then registers the user
 * again. Any other reply, including null, is ignored.
 */
package com.syrelio.localize.pro.activity;

import android.util.Log;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

class CancelCarreraRunnable implements Runnable {
	final CarreraActivity activity;

	private final Carrera carrera;


	CancelCarreraRunnable(CarreraActivity activity, Carrera carrera) {
		this.activity = activity;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		String resultado;
		resultado = new TaxiServerClient(activity.getParent())
				.sendCarreraAction(
						carrera,
						"cancelar",
						activity.usuario.getName(),
						activity.usuario.getEmail(),
						activity.lng,
						activity.lat,
                        activity.miDireccion);

		if ("OK".equals(resultado)) {
			Log.d(CarreraActivity.TAG,
					"carrera cancelada");

		} else if ("-2".equals(resultado)) {
			// llamar a autenticacion
			activity.runOnUiThread(new Thread(
					new RemoveCarreraRunnable(this, carrera)));
			
			// Passes getFirstName() as the last argument, where the accept path passes getName().
			activity.registerUser(
					activity.usuario.getLastName1(),
					activity.usuario.getLastName2(), activity.ciudad,
					activity.pais, activity.lng,
					activity.lat, activity.usuario.getFirstName());
		}
	}
}
