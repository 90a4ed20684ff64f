/*
 * On click, calls lanzarAyuda3 on the Ayuda2 activity given at construction, passing null instead
 * of the clicked view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class LaunchHelp3FromHelp2Listener implements View.OnClickListener
{
	final Ayuda2 activity;
	
	LaunchHelp3FromHelp2Listener(Ayuda2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyuda3(null);
	}

}
