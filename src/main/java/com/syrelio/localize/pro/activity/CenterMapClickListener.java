/*
 * Recentres the shared map on the device's current location when clicked. It turns on followCamera
 * and clears cameraMoved on the TaxiActivity it holds, then reads the static TaxiActivity.map to
 * move the camera.
 */
package com.syrelio.localize.pro.activity;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

class CenterMapClickListener implements View.OnClickListener
{
	final TaxiActivity activity;

	CenterMapClickListener(TaxiActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Log.d("TaxiActivity", "Centrando");
		// The flags change before the null check, so following is switched on even when the move
		// is skipped.
		activity.followCamera = true;
		activity.cameraMoved = false;
		// Without a map or a fix yet there is nothing to centre on; the camera follows once one comes.
		if (TaxiActivity.map == null || TaxiActivity.map.getMyLocation() == null) {
			return;
		}
        // Zoom 16 is set on every click, replacing whatever zoom level was showing.
        CameraPosition newCamPos = new CameraPosition.Builder()
                .target(new LatLng(TaxiActivity.map.getMyLocation().getLatitude(),
                        TaxiActivity.map.getMyLocation().getLongitude()))
                .zoom(16f)
                .build();
        TaxiActivity.map.moveCamera(CameraUpdateFactory.newCameraPosition(newCamPos));
	}
}
