/*
 * Forwards every click to the Ayuda25 instance given at construction.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class PreviousHelp25Listener implements View.OnClickListener
{
	final Ayuda25 activity;
	
	PreviousHelp25Listener(Ayuda25 activity)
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
