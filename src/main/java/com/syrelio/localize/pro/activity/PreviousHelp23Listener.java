/*
 * Forwards every click to the Ayuda23 instance given at construction.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class PreviousHelp23Listener implements View.OnClickListener
{
	final Ayuda23 activity;
	
	PreviousHelp23Listener(Ayuda23 activity)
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
