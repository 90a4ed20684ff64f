/*
 * Sends an accept action for one ride with the driver's name, email, position and address, then
 * handles the reply on the UI thread: OK saves the ride and opens its route, -2 to -5 each show
 * their own error dialog, and any other reply shows the assignment error.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

class AcceptCarreraRunnable implements Runnable {
	final CarreraActivity activity;
	private final Carrera carrera;

	AcceptCarreraRunnable(CarreraActivity activity, Carrera carrera) {
		this.activity = activity;
		this.carrera = carrera;
	}

	@Override
	public void run() {
		String responseString = new TaxiServerClient(activity.getParent())
				.sendCarreraAction(
						carrera,
						"aceptar",
						activity.usuario.getName(),
						activity.usuario.getEmail(),
						activity.lng,
						activity.lat,
                        activity.miDireccion);

		// The dialog is dismissed and nulled before the reply is examined, so every branch below
		// starts without it.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}

		if ("OK".equals(responseString)) {
			activity.runOnUiThread(new Thread(new SaveCarreraRunnable(this,
					carrera)));
			try {
				// The saved-ride dialog stays up for 3000 ms before it is cancelled and the route
				// opens; an interrupt skips both the route and finish().
				Thread.sleep(3000);
				if (activity.dialog != null) {
					activity.dialog.cancel();
				}
				activity.openTaxiWithRoute(null,
						Float.valueOf(carrera.getLongitude().floatValue()),
						Float.valueOf(carrera.getLatitude().floatValue()));
				activity.finish();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else if ("-2"
				.equals(responseString)) {
			activity.runOnUiThread(new Thread(new AuthErrorRunnable(
					this, carrera)));
			// Re-registers with getName() as the last argument, where the cancel path passes
			// getFirstName().
			activity.registerUser(
					activity.usuario.getLastName1(),
					activity.usuario.getLastName2(), activity.ciudad,
					activity.pais, activity.lng,
					activity.lat, activity.usuario.getName());
		} else if ("-3".equals(responseString)) {
			activity.runOnUiThread(new Thread(new ServerErrorRunnable(
					this, carrera)));
		} else if ("-4"
				.equals(responseString)) {
			activity.runOnUiThread(new Thread(new NotAvailableRunnable(
					this, carrera)));
		} else if ("-5"
				.equals(responseString)) {
			activity.runOnUiThread(new Thread(
					new UnavailableErrorRunnable(this, carrera)));
		} else {
			// A null reply also ends here.
			activity.runOnUiThread(new Thread(
					new AssignmentErrorRunnable(this, carrera)));
		}

	}
}
