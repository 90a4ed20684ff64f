/*
 * On click, calls lanzarTaxi on the Ayuda activity given at construction, passing null instead of
 * the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchTaxiFromHelpListener implements View.OnClickListener
{
	final Ayuda activity;
	
	LaunchTaxiFromHelpListener(Ayuda activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarTaxi(null);
	}
}
