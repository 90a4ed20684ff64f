/*
 * Base class for screens with a navigation drawer. Subclasses must assign drawerLayout, drawerList
 * and drawerToggle before the configuration, options-menu and post-create callbacks run, because
 * those callbacks use the toggle directly. A drawer selection maps by position to a launch method,
 * and the last position broadcasts a finish action instead. Each instance owns a
 * FinishAllReceiver, which subclasses register and unregister through the paired helpers using the
 * shared static filter.
 */
package com.syrelio.localize.pro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public abstract class NavigationDrawerActivity extends FragmentActivity
{
	public static final IntentFilter finishFilter = createFinishFilter();
	protected CharSequence drawerTitle;
	protected CharSequence title;
	protected String[] menuTitles;
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	protected android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	private static IntentFilter createFinishFilter()
	{
		IntentFilter newFinishFilter = new IntentFilter();
		newFinishFilter.addAction("com.syrelio.localize.pro.activity.FINISH_ALL_ACTIVITIES");
		return newFinishFilter;
	}
	/**
	 * Built with this activity. It must be registered before it can receive, and
	 * unregisterReceiver throws IllegalArgumentException if it is called while the receiver is not
	 * registered.
	 */
	private final FinishAllReceiver finishReceiver = new FinishAllReceiver(this);
	// Handles a selection in the navigation drawer list
	protected void selectDrawerItem(int position)
	{
		// Positions 0 to 6 follow the drawer's item order. Any other value starts nothing but
		// still checks the item and closes the drawer. For example, 6 sends the finish broadcast
		// instead of starting a screen.
		switch (position)
		{
			case 0:
				lanzarRegistrate(null);
				break;

			case 1:
				lanzarTaxi(null);
				break;

			case 2:
				lanzarPreferencias(null);
				break;

			case 3:
				lanzarContactenos(null);
				break;
				
			case 4:
				lanzarAcercaDe(null);
				break;
				
			case 5:
				lanzarAyuda(null);
				break;
				
			case 6:
				finishAllActivities();
				break;
		}

		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);

	}
	
	protected void registerFinishReceiver()
	{
		registerReceiver(finishReceiver, finishFilter);		
	}
	
	protected void unregisterFinishReceiver()
	{
		unregisterReceiver(finishReceiver);	
	}

	protected void finishAllActivities()
	{
		sendBroadcast(new Intent("com.syrelio.localize.pro.activity.FINISH_ALL_ACTIVITIES"));
	}

	public void lanzarAcercaDe(View view)
	{
		Intent configIntent = new Intent(this, AcercaDe.class);
		startActivity(configIntent);
	}

	public void lanzarAyuda(View view)
	{
		Intent configIntent = new Intent(this, Ayuda.class);
		startActivity(configIntent);
	}
	
	public void lanzarContactenos(View view)
	{
		Intent configIntent = new Intent(this, Contacto.class);
		startActivity(configIntent);
	}
	
	public void lanzarPreferencias(View view)
	{
		Intent configIntent = new Intent(this, Preferencias.class);
		startActivity(configIntent);
	}
	
	public void lanzarRegistrate(View view)
	{
		Intent configIntent = new Intent(this, Registro.class);
		startActivity(configIntent);
	}
	
	/**
	 * Unlike the other launchers, this one finishes the current screen, so the taxi screen
	 * replaces it instead of stacking on top.
	 */
	public void lanzarTaxi(View view)
	{
		Intent configIntent = new Intent(this, TaxiActivity.class);
		startActivity(configIntent);
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle sees the item first. If it returns true, the default handling is skipped.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Called after state restoration, so the drawer indicator matches whether the drawer is
		// open.
		drawerToggle.syncState();
	}

}
