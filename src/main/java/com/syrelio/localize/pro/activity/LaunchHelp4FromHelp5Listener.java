/*
 * On click, calls lanzarAyuda4 on the Ayuda5 activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelp4FromHelp5Listener implements View.OnClickListener
{
	final Ayuda5 activity;
	
	LaunchHelp4FromHelp5Listener(Ayuda5 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda4(null);
	}

}
