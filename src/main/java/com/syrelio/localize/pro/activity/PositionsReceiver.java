/*
 * Takes a JSON string of positions from an intent extra, logs it, and passes it unparsed to
 * TaxiActivity.refreshMap.
 */
package com.syrelio.localize.pro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Receiver that passes received positions to the activity
public class PositionsReceiver extends BroadcastReceiver
{
	final TaxiActivity activity;

	public PositionsReceiver(TaxiActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		// Get extra data included in the Intent
		String json = intent.getExtras().getString("com.syrelio.localize.pro.LOCALIZE_JSON_POSICIONES");
        Log.d("TaxiActivity", "posiciones: " + json);
		// If the extra is missing, Bundle.getString returns null, and null is what refreshMap
		// receives.
		activity.refreshMap(json);
	}

}
