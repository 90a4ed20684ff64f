/*
 * On click, calls lanzarAyuda2 on the Ayuda activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelp2FromHelpListener implements View.OnClickListener
{
	final Ayuda activity;
	
	LaunchHelp2FromHelpListener(Ayuda activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda2(null);
	}
}
