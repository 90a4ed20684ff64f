/*
 * On click, shows a long toast with the funcion_no_disponible string, looked up from the
 * activity's resources on each click.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.syrelio.localize.pro.R;

class ShowUnavailableClickListener implements View.OnClickListener
{
	final TaxiActivity activity;

	ShowUnavailableClickListener(TaxiActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Toast.makeText(activity, 
				activity.getString(R.string.funcion_no_disponible),
				Toast.LENGTH_LONG).show();
	}
}
