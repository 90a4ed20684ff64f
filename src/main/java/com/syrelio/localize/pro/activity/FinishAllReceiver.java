/*
 * Receiver tied to one NavigationDrawerActivity that finishes it on every broadcast delivered; the
 * filter it is registered with decides which broadcasts arrive.
 */
package com.syrelio.localize.pro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen when the menu's exit row broadcasts FINISH_ALL_ACTIVITIES.
 */
class FinishAllReceiver extends BroadcastReceiver {
	final NavigationDrawerActivity activity;

	FinishAllReceiver(NavigationDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
