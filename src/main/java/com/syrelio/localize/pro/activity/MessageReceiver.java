/*
 * Forwards the body of an incoming broadcast message to TaxiActivity.handleCarreraMessage. The
 * topic and body extras are both read, but only the body is passed on; the topic is only logged.
 */
package com.syrelio.localize.pro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

// Receiver that passes the body of a received message to the activity
public class MessageReceiver extends BroadcastReceiver
{
	final TaxiActivity activity;

	public MessageReceiver(TaxiActivity activity)
	{
		super();
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		String newTopic = extras.getString("com.syrelio.localize.pro.MSGRECVD_TOPIC");
		String newData = extras.getString("com.syrelio.localize.pro.MSGRECVD_MSGBODY");

		Log.d("TaxiActivity", "newTopic: " + newTopic + " newData: " + newData);
        // If the body extra is missing, Bundle.getString returns null, and null is what gets
        // passed on here.
        activity.handleCarreraMessage(newData);
	}

}
