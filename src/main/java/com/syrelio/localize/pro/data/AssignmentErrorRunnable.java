/*
 * Posted to the UI thread for an unrecognised accept reply; it shows the failure dialog with the
 * ride's address and the assignment-error string.
 */
package com.syrelio.localize.pro.data;

import com.syrelio.localize.pro.R;

class AssignmentErrorRunnable implements Runnable {
	final AcceptCarreraTask owner;
	private final Carrera carrera;
	
	AssignmentErrorRunnable(AcceptCarreraTask acceptCarreraTask, Carrera carrera) {
		this.owner = acceptCarreraTask;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		owner.owner.showAcceptDialog(false, carrera.getAddress(), owner.owner.activity.getString(R.string.error_asignacion));
	}
}
