/*
 * Forwards every click to the Ayuda22 instance given at construction.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class PreviousHelp22Listener implements View.OnClickListener
{
	final Ayuda22 activity;
	
	PreviousHelp22Listener(Ayuda22 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The clicked view is not passed on; null goes instead.
		activity.lanzarAyudaAnt(null);
	}
}
