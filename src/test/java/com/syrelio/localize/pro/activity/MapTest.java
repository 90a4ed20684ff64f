/*
 * Checks the map screen's markers, geocoded address and centre button through the static
 * TaxiActivity.map. count tallies the markers whose icon resource id equals the given drawable, so
 * each kind of marker is told apart only by its icon.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import java.util.List;

import org.junit.Test;

public class MapTest extends AppTest {

    private static int count(List<Marker> markers, int icon) {
        int n = 0;
        for (Marker marker : markers) {
            // Markers built without an icon are skipped rather than dereferenced.
            if (marker.getIcon() != null && marker.getIcon().resourceId == icon) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void positionsBecomeMarkersAndAddressIsGeocoded() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        TextView address = taxi.findViewById(R.id.TextViewDireccion02);
        // The address and the client marker arrive asynchronously, so both are awaited before any
        // marker is counted.
        device.await("address", () -> "Puerta del Sol, 1".equals(address.getText().toString()));
        device.await("client marker", () -> count(TaxiActivity.map.getMarkers(), R.drawable.iconousuariopequeno) == 1);
        List<Marker> markers = TaxiActivity.map.getMarkers();
        // The expected icon counts are 2 free taxis, 1 busy taxi and 1 driver marker.
        assertEquals(2, count(markers, R.drawable.taxilibre));
        assertEquals(1, count(markers, R.drawable.taxiocupado));
        assertEquals(1, count(markers, R.drawable.taxi));
    }

    @Test
    public void centreButtonRecentresOnTheDriver() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        TaxiActivity.map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(41, -4)).zoom(10).build()));
        taxi.findViewById(R.id.imageLoc).performClick();
        CameraPosition camera = TaxiActivity.map.getCameraPosition();
        assertEquals(LAT, camera.target.latitude, 1e-6);
        assertEquals(LNG, camera.target.longitude, 1e-6);
        // Centring sets zoom 16 exactly and turns following on.
        assertEquals(16f, camera.zoom, 0f);
        assertTrue(taxi.followCamera);
    }

    @Test
    public void centreButtonBeforeAFixFollowsOnceOneComes() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        // The fix is cleared after the map opens and following is reset, so the press can only
        // switch following on, not move the camera.
        device.noFix();
        taxi.followCamera = false;
        taxi.findViewById(R.id.imageLoc).performClick();
        assertTrue(taxi.followCamera);
        device.fix(40.4181, -3.7041);
        // Reaching the new latitude of 40.4181 within 1e-6 shows that the camera moves once the
        // fix arrives.
        device.await("camera on the driver", () -> Math.abs(TaxiActivity.map.getCameraPosition().target.latitude - 40.4181) < 1e-6);
    }
}
