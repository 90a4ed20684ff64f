/*
 * On click, calls lanzarAyuda5 on the Ayuda4 activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelp5FromHelp4Listener implements View.OnClickListener
{
	final Ayuda4 activity;
	
	LaunchHelp5FromHelp4Listener(Ayuda4 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda5(null);
	}

}
