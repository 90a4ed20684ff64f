package com.syrelio.localize.pro.data;

import android.location.Location;

/**
 * Callbacks from a position source: GPS disabled, each location fix, and network disabled.
 */
public interface PositionListener {

	public void onGpsDisabled();
	public void onLocationUpdate(Location location);
	public void onWifiDisabled();
}
