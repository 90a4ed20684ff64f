/*
 * On click, calls lanzarAyudaSig on the Ayuda23 activity given at construction, passing null for
 * the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class NextHelp23Listener implements View.OnClickListener
{
	final Ayuda23 activity;
	
	NextHelp23Listener(Ayuda23 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyudaSig(null);
	}
}
