/*
 * Bound to the looper of the thread that creates it. It only logs messages whose what is 3,
 * together with their obj, and passes any other code to the base Handler's empty handleMessage.
 */
package com.syrelio.localize.pro.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

// Handler that logs position messages
class PositionMessageHandler extends Handler
{
	final TaxiActivity activity;

	PositionMessageHandler(TaxiActivity activity)
	{
		super();
		this.activity = activity;
	}


	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 3:		// position message
				Log.d("TaxiActivity", "POSICIONES mensaje" + msg.obj);
				break;

			default:
				super.handleMessage(msg);
				break;
		}
	}
}
