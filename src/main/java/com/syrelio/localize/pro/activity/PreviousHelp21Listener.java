/*
 * Forwards every click to the Ayuda21 instance given at construction.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class PreviousHelp21Listener implements View.OnClickListener
{
	final Ayuda21 activity;
	
	PreviousHelp21Listener(Ayuda21 activity)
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
