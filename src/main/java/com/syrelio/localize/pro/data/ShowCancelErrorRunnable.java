/*
 * Posted when cancelling returns "-2"; it reuses the accept failure dialog, with the ride's
 * address and a fixed literal as the error text.
 */
package com.syrelio.localize.pro.data;

class ShowCancelErrorRunnable implements Runnable {
	final CancelCarreraTask owner;
	private final Carrera carrera;
	
	ShowCancelErrorRunnable(CancelCarreraTask cancelCarreraTask, Carrera carrera) {
		this.owner = cancelCarreraTask;
		this.carrera = carrera;
	}
	
	@Override
	public void run() {
		owner.owner.showAcceptDialog(false, carrera.getAddress(), "causa");
	}
}
