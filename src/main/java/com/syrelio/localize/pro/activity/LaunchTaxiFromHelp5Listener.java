/*
 * On click, calls lanzarTaxi on the Ayuda5 activity given at construction, passing null instead of
 * the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchTaxiFromHelp5Listener implements View.OnClickListener
{
	final Ayuda5 activity;
	
	LaunchTaxiFromHelp5Listener(Ayuda5 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarTaxi(null);
	}
}
