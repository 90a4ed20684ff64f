/*
 * Checks what the finish screen sends for an accepted ride when the driver confirms or backs out,
 * and what it saves for a half-typed price. finishScreen stores the ride in the mis_prefs
 * preferences, launches the screen and records the ride id in the field id. awaitFinished then
 * uses that id to wait for the finalizada state and read the ride back, so finishScreen must run
 * first in every test.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

import org.json.JSONObject;
import org.junit.Test;

/** The finish screen sends the price and the client's rating with finalizar. */
public class FinishTest extends AppTest {

    /**
     * Set by finishScreen and read by awaitFinished.
     */
    private int id;

    private FinCarreraActivity finishScreen() throws Exception {
        signIn(ANA, ANA_CODE);
        Carrera ride = acceptedRide();
        id = ride.getRideId();
        // The client id and name are set before saving, so the stored ride carries a client when
        // the screen reads it.
        ride.setCitizenId(500);
        ride.setCitizenName("Marta");
        TaxiServerClient.saveCarrera(device.app.getSharedPreferences("mis_prefs", 0), ride);
        Intent intent = new Intent().putExtra("com.syrelio.localize.pro.LAT", LAT).putExtra("com.syrelio.localize.pro.LNG", LNG)
                .putExtra("com.syrelio.localize.pro.DIRECCION", "Puerta del Sol, 1");
        FinCarreraActivity screen = device.launch(FinCarreraActivity.class, intent);
        // The ride is stored before the launch and gone right after it, so launching the screen is
        // what clears it.
        assertNull(TaxiServerClient.loadCarrera(device.app.getSharedPreferences("mis_prefs", 0)));
        return screen;
    }

    private JSONObject awaitFinished() {
        awaitRideState(id, "finalizada");
        try {
            // Any checked exception from the query becomes an AssertionError, so the helper needs
            // no throws clause and still fails the test.
            return citizen("accion", "estado", "id_carrera", String.valueOf(id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void priceAndRatingAreSent() throws Exception {
        FinCarreraActivity screen = finishScreen();
        ((EditText) screen.findViewById(R.id.precio)).setText("12.5");
        ((RatingBar) screen.findViewById(R.id.rating)).setRating(4);
        screen.findViewById(R.id.buttonAceptar).performClick();
        JSONObject ride = awaitFinished();
        // The server returns both values as strings: the typed 12.5 stays "12.5", and a rating of
        // 4 comes back as "4.0".
        assertEquals("12.5", ride.getString("precio"));
        assertEquals("4.0", ride.getString("puntuacion"));
        device.step();
        assertNotNull(device.last(TaxiActivity.class));
    }

    @Test
    public void aHalfTypedPriceIsSavedAsNoPrice() throws Exception {
        FinCarreraActivity screen = finishScreen();
        ((EditText) screen.findViewById(R.id.precio)).setText(",");
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        // A lone comma does not parse as a price, and the saved state holds 0 for it rather than
        // failing.
        assertEquals(0, state.getDouble("finCarreraActivity.precio"), 0);
    }

    @Test
    public void backSendsTheDefaults() throws Exception {
        // Backing out without touching any field sends the defaults, a price of 0.0 and a rating
        // of 2.5.
        finishScreen().onBackPressed();
        JSONObject ride = awaitFinished();
        assertEquals("0.0", ride.getString("precio"));
        assertEquals("2.5", ride.getString("puntuacion"));
    }
}
