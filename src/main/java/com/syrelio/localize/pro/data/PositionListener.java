package com.syrelio.localize.pro.data;

import android.location.Location;

/**
 * Callbacks from a position source: start, each location fix, and stop.
 */
public interface PositionListener {

	public void onStart();
	public void onLocationUpdate(Location location);
	public void onStop2();
}
