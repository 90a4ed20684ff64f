/*
 * Checks the route drawn for an accepted ride. One test starts the map with route extras before
 * any fix and checks that the line appears after a later resume. The other calls onCarreraAccepted
 * directly and checks the polyline's points and the arrival-time label built from taxi.etaSeconds.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** An accepted ride's route: the polyline to the pickup and the estimated arrival time. */
public class RouteTest extends AppTest {

    @Test
    public void aRouteAskedForBeforeAnyFixIsDrawnOnTheNextResume() {
        signIn(ANA, ANA_CODE);
        // The fix is cleared before the map is launched with route extras, so the route cannot be
        // drawn at launch.
        device.noFix();
        device.launch(TaxiActivity.class, new Intent().putExtra("com.localize.pro.taxi.RUTA.LAT", 40.42f)
                .putExtra("com.localize.pro.taxi.RUTA.LNG", -3.706f));
        device.fix(LAT, LNG);
        // The test waits until device.service is set before leaving the map and coming back.
        device.await("service", () -> device.service != null);
        // Starting and finishing another screen pauses and resumes the map, which is when the
        // pending route must be drawn.
        device.launch(AcercaDe.class, new Intent()).finish();
        device.await("route line", () -> !TaxiActivity.map.getPolylines().isEmpty());
    }

    @Test
    public void acceptedRideDrawsRouteAndArrivalTime() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        Carrera ride = new Carrera();
        ride.setRideId(7);
        ride.setCitizenId(500);
        ride.setLatitude(40.4200);
        ride.setLongitude(-3.7060);
        long before = System.currentTimeMillis();
        // Calling this directly skips the offer screen, and the ride needs only an id, a client
        // and a pickup point.
        taxi.onCarreraAccepted(ride);
        device.await("arrival time", () -> taxi.findViewById(R.id.infoHora) != null);
        device.await("route line", () -> !TaxiActivity.map.getPolylines().isEmpty());
        List<LatLng> points = TaxiActivity.map.getPolylines().get(0).getPoints();
        // The line has 5 points, starting at the driver's fix and ending at the pickup.
        assertEquals(5, points.size());
        assertEquals(LAT, points.get(0).latitude, 1e-6);
        assertEquals(40.4200, points.get(4).latitude, 1e-4);
        // about 400 m at 30 km/h
        int eta = taxi.etaSeconds;
        // 30 km/h is about 8.3 m/s, so 400 m takes about 48 s, inside the accepted range of 40 to
        // 60 s.
        assertEquals(true, eta > 40 && eta < 60);
        // The expected time adds the estimate to the clock reading taken before the call, formats
        // it as HH:mm in the default locale and places it in the hora_estimada string.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(before + eta * 1000L));
        String label = ((TextView) taxi.findViewById(R.id.infoHora)).getText().toString();
        assertEquals(taxi.getString(R.string.hora_estimada, time), label);
    }
}
