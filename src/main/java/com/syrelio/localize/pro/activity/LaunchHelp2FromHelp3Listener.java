/*
 * On click, calls lanzarAyuda2 on the Ayuda3 activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelp2FromHelp3Listener implements View.OnClickListener
{
	final Ayuda3 activity;
	
	LaunchHelp2FromHelp3Listener(Ayuda3 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda2(null);
	}

}
