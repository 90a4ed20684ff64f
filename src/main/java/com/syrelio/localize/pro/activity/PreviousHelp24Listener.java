/*
 * Forwards every click to the Ayuda24 instance given at construction.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class PreviousHelp24Listener implements View.OnClickListener
{
	final Ayuda24 activity;
	
	PreviousHelp24Listener(Ayuda24 activity)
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
