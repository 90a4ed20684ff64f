/*
 * Background task that sends the cancel action for one ride with the fragment's session, position
 * and code. The ride is removed from the static pending collection whatever the reply. Only "OK",
 * which is logged, and "-2", which shows an error dialog and registers the user again, are
 * handled; other replies are ignored.
 */
package com.syrelio.localize.pro.data;

import android.util.Log;

import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

class CancelCarreraTask implements Runnable {
	private final Carrera carrera;
	final CarreraDialogFragment owner;
	
	CancelCarreraTask(CarreraDialogFragment carreraDialogFragment, Carrera carrera) {
		this.owner = carreraDialogFragment;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		String result = new TaxiServerClient(owner.activity).sendCarreraAction(carrera,
				"cancelar", owner.session.getName(), owner.session.getEmail(), owner.lng,
				owner.lat, owner.codigo);

		//Eliminamos la carrera de las pendientes
		ConsultaPosicion.carrerasPendientes.remove(carrera);
		if ("OK".equals(result)){
			Log.d(CarreraDialogFragment.TAG, "carrera cancelada");

		} else if ("-2".equals(result)){
			owner.activity.runOnUiThread(new Thread(new ShowCancelErrorRunnable(this, carrera)));
			owner.registerUser(owner.session.getLastName1(), owner.session.getLastName2(), owner.pais,
					owner.ciudad, owner.lng, owner.lat, owner.session.getFirstName());
		} 
	}

}
