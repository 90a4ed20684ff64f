/*
 * Whatever thread runs it, this posts a CancelNotificationRunnable built on itself to the ride
 * activity's UI thread.
 */
package com.syrelio.localize.pro.activity;

/**
 * Started when the ride screen opens: the ride's notification is no longer needed once the
 * driver sees the ride.
 */
class RefreshRunnable implements Runnable {
	final CarreraActivity activity;

	RefreshRunnable(CarreraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new CancelNotificationRunnable(this));
	}
}
