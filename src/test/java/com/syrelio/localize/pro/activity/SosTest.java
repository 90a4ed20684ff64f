/*
 * Exercises the SOS alarm with two drivers. Ana signs in through the app, while Luis signs in by
 * posting straight to the backend. Luis's own position uploads then show what the server holds for
 * Ana's taxi. A release on the SOS view at a chosen x is expected to set or clear
 * ConsultaPosicion.estadoAlarma and reach the server. The second test raises Luis's alarm and
 * expects Ana's map to show exactly one alarm marker and a toast with his address.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.service.ConsultaPosicion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SOS slider raises and clears the alarm; another taxi's alarm shows where it is. */
public class SosTest extends AppTest {

    private String luisToken;

    /**
     * The token in the answer is encoded, so it is decoded before being reused in Luis's later
     * uploads.
     */
    private void signInLuis(String lat, String lng) throws Exception {
        JSONObject answer = post("https://backend.example/setUsuario.php", true, "identificacion", "luis@taxi.example",
                "pass", "5678", "lat", lat, "lng", lng);
        luisToken = decode(answer.getString("token"));
    }

    /** Ana's taxi as Luis's app sees it: its alarma value. */
    private String anaAlarmSeenByLuis() throws Exception {
        // Luis reports himself at 40.4169,-3.7036 with a 50-metre radius and his own alarm at "0",
        // so only points within 50 m come back, and he is not among them. The first entry with
        // tipousuario "1" is taken as Ana's taxi, so this relies on no other taxi lying within 50
        // m of that spot. If no taxi is found, the method returns null.
        JSONArray around = post("https://backend.example/setPosicion.php", true, "identificacion", "luis@taxi.example",
                "token", luisToken, "lat", "40.4169", "lng", "-3.7036", "visible", "1", "alarma", "0", "metros", "50")
                .getJSONArray("posiciones");
        for (int i = 0; i < around.length(); i++) {
            JSONObject p = around.getJSONObject(i);
            if ("1".equals(decode(p.getString("tipousuario")))) {
                return decode(p.getString("alarma"));
            }
        }
        return null;
    }

    private void release(View sos, float x) {
        long now = SystemClock.uptimeMillis();
        // Only the release is sent, with y fixed at 10. The x where the finger lifts decides the
        // outcome: 50 raises the alarm and 200 clears it in the test below.
        sos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Polls the server until Ana's alarm reads value. Exceptions from the post are wrapped in
     * AssertionError so the condition lambda throws no checked exception.
     */
    private void awaitAlarm(String value) {
        device.await("alarm " + value, () -> {
            try {
                return value.equals(anaAlarmSeenByLuis());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void raisingAndClearingTheAlarmReachesTheServer() throws Exception {
        signIn(ANA, ANA_CODE);
        signInLuis("40.4300", "-3.7000");
        TaxiActivity taxi = openMap();
        View sos = taxi.findViewById(R.id.imageSOS);
        release(sos, 50);
        // The static estadoAlarma changes as soon as the view is released, while the server's copy
        // of the alarm is only awaited afterwards.
        assertEquals("1", ConsultaPosicion.estadoAlarma);
        awaitAlarm("1");
        release(sos, 200);
        assertEquals("0", ConsultaPosicion.estadoAlarma);
        awaitAlarm("0");
    }

    @Test
    public void anotherTaxisAlarmShowsItsAddress() throws Exception {
        signIn(ANA, ANA_CODE);
        signInLuis("40.4200", "-3.7060");
        // Luis stores his alarm as "1" at 40.4200,-3.7060. devuelvevacio "1" makes the backend
        // skip building the positions list, so the request only records his state.
        post("https://backend.example/setPosicion.php", true, "identificacion", "luis@taxi.example", "token", luisToken,
                "lat", "40.4200", "lng", "-3.7060", "visible", "1", "alarma", "1", "devuelvevacio", "1");
        openMap();
        device.await("alarm toast", () -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The toast must show the address found for Luis's position.
        assertEquals("Gran Via, 28", text(toast.getView()));
        int alarms = 0;
        for (com.google.android.gms.maps.model.Marker marker : TaxiActivity.map.getMarkers()) {
            // A marker without an icon counts as 0. Any of the five taxi_sos drawables counts as
            // an alarm marker, and exactly one is expected, since Ana's own alarm was never
            // raised.
            int icon = marker.getIcon() == null ? 0 : marker.getIcon().resourceId;
            if (icon == R.drawable.taxi_sos || icon == R.drawable.taxi_sos2 || icon == R.drawable.taxi_sos3
                    || icon == R.drawable.taxi_sos4 || icon == R.drawable.taxi_sos5) {
                alarms++;
            }
        }
        assertEquals(1, alarms);
    }
}
