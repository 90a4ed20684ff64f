/*
 * Receives location fixes and provider-disabled events from the Android location service for a
 * LocationTracker, reading and updating that tracker's listeners and lastLocation directly. A fix
 * is passed on only if the tracker rates it better than the last accepted one. Provider-enabled
 * and status events are ignored.
 */
package com.syrelio.localize.pro.data;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationChangeListener implements LocationListener {
    final LocationTracker tracker;

    public LocationChangeListener(LocationTracker tracker) {
        this.tracker = tracker;
    }
    /*
    LocationListener implementation
     */
    public void onLocationChanged(Location location) {
        if (location == null || !tracker.isBetterLocation(location, this.tracker.lastLocation)) {
            return;
        }
        if (this.tracker.primaryListener != null) {
            this.tracker.primaryListener.onLocationUpdate(location);
        }
        if (this.tracker.secondaryListener != null) {
            this.tracker.secondaryListener.onLocationUpdate(location);
        }
        // Both listeners run before this line, so during their callbacks tracker.lastLocation
        // still holds the previous fix. The value stored here is what the next fix is compared
        // against.
        tracker.lastLocation = location;
    }

    /**
     * Only the primary listener hears of a disabled provider. GPS maps to onGpsDisabled and network
     * to onWifiDisabled.
     */
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            if (this.tracker.primaryListener != null) {
                this.tracker.primaryListener.onGpsDisabled();
            }
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            if (this.tracker.primaryListener != null) {
                this.tracker.primaryListener.onWifiDisabled();
            }
        }
    }

    public void onProviderEnabled(String provider) {
// do nothing
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
// do nothing
    }
}
