/*
 * On click, calls lanzarAyudaSig on the Ayuda22 activity given at construction, passing null for
 * the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class NextHelp22Listener implements View.OnClickListener
{
	final Ayuda22 activity;
	
	NextHelp22Listener(Ayuda22 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyudaSig(null);
	}
}
