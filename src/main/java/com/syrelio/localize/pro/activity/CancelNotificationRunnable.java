/*
 * Cancels notification id 1022 through the system notification manager of the activity held by the
 * given RefreshRunnable; only a notification posted with that id and no tag is affected.
 */
package com.syrelio.localize.pro.activity;

import android.app.NotificationManager;
import android.content.Context;

class CancelNotificationRunnable implements Runnable {

	final RefreshRunnable refresh;

	CancelNotificationRunnable(RefreshRunnable refresh) {
		this.refresh = refresh;
	}

	@Override
	public void run() {
		NotificationManager notificationManager = (NotificationManager) refresh.activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1022);
	}
}
