/*
 * On click, calls lanzarAyuda on the Ayuda2 activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelpFromHelp2Listener implements View.OnClickListener
{
	final Ayuda2 activity;
	
	LaunchHelpFromHelp2Listener(Ayuda2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda(null);
	}
}
