/*
 * Runs on a worker thread and sends the accept action for one ride to the server, using the owning
 * fragment's session, position and code. It then dismisses the progress dialog and picks a
 * runnable to post to the UI thread based on the reply string. On "OK" the success dialog is shown
 * and held for three seconds, then it is closed and the listener is notified. On "-2" an error is
 * shown and the user is registered again. "-3", "-4", "-5" and any other reply each map to an
 * error message.
 */
package com.syrelio.localize.pro.data;

import com.syrelio.localize.pro.service.TaxiServerClient;

class AcceptCarreraTask implements Runnable {
	final CarreraDialogFragment owner;
	private final Carrera carrera;
	
	AcceptCarreraTask(CarreraDialogFragment carreraDialogFragment, Carrera carrera) {
		this.owner = carreraDialogFragment;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		TaxiServerClient taxiServerClient = new TaxiServerClient(owner.activity);
		String result = taxiServerClient.sendCarreraAction(carrera, "aceptar", owner.session.getName(), owner.session.getEmail(), owner.lng,
				owner.lat, owner.codigo);
		if (owner.progressDialog != null){
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
		
		if ("OK".equals(result)){
			owner.activity.runOnUiThread(new Thread(new AcceptSuccessRunnable(this, carrera)));
			try {
				// Leaves the success dialog up for three seconds. It is then cancelled, the
				// listener is notified on the UI thread (it changes views), and the info dialog
				// closes.
				Thread.sleep(3000);
				if (owner.alertDialog!=null){
					owner.alertDialog.cancel();
				}
				owner.activity.runOnUiThread(() -> owner.listener.onCarreraAccepted(carrera));
				owner.infoDialog.cancel();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else if ("-2".equals(result)){
			owner.activity.runOnUiThread(new Thread(new AuthErrorRunnable(this, carrera)));
			owner.registerUser(owner.session.getLastName1(), owner.session.getLastName2(), owner.pais,
					owner.ciudad, owner.lng, owner.lat, owner.session.getName());
		} else if ("-3".equals(result)){
			owner.activity.runOnUiThread(new Thread(new ServerErrorRunnable(this, carrera)));

			
		} else if ("-4".equals(result)){
			owner.activity.runOnUiThread(new Thread(new UnavailableRunnable(this, carrera)));
		} else if ("-5".equals(result)){
			owner.activity.runOnUiThread(new Thread(new UnavailableAltRunnable(this, carrera)));
		} else {
			// Any other reply falls here, including null since "OK".equals(null) is false, and
			// shows the generic assignment error.
			owner.activity.runOnUiThread(new Thread(new AssignmentErrorRunnable(this, carrera)));
		}
	}
}
