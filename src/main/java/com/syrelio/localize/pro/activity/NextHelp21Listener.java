/*
 * On click, calls lanzarAyudaSig on the Ayuda21 activity given at construction, passing null for
 * the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class NextHelp21Listener implements View.OnClickListener
{
	final Ayuda21 activity;
	
	NextHelp21Listener(Ayuda21 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyudaSig(null);
	}
}
