/* Stand-in for Google Maps' UiSettings (see GoogleMap). */
package com.google.android.gms.maps;

/**
 * The flag is only stored; no button is shown or hidden.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
