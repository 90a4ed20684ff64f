/*
 * Forwards each drawer row tap to the activity's selectDrawerItem with the tapped position. The
 * view and row id are ignored, so the subclass acts on position alone.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;
import android.widget.AdapterView;

public class DrawerItemClickListener implements
		AdapterView.OnItemClickListener {
	final NavigationDrawerActivity activity;

	protected DrawerItemClickListener(NavigationDrawerActivity navigationDrawerActivity) {
		this.activity = navigationDrawerActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		activity.selectDrawerItem(position);
	}
}
