/*
 * On click, calls lanzarAyudaSig on the Ayuda25 activity given at construction, passing null for
 * the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class NextHelp25Listener implements View.OnClickListener
{
	final Ayuda25 activity;
	
	NextHelp25Listener(Ayuda25 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.lanzarAyudaSig(null);
	}
}
