/*
 * Calls the backend through TaxiServerClient and AppTest's signIn helper, and checks the answer
 * codes each call gives back. Sign-in returns 1, or -1 for an unknown driver or a wrong code, -2
 * for an expired driver and -3 for one not yet validated, and no refusal stores a profile. The
 * ride calls return the server's answer, or the new ride's id, as a string. reverseGeocode joins
 * the road and the house number into one text.
 */
package com.syrelio.localize.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.UserProfile;

import org.junit.Test;

public class TaxiServerClientTest extends AppTest {

    @Test
    public void signInAnswersEachRefusal() {
        assertEquals(-1, signIn(ANA, "0000"));
        assertEquals(-1, signIn("nobody@taxi.example", "1234"));
        assertEquals(-2, signIn("old@taxi.example", "1111"));
        assertEquals(-3, signIn("new@taxi.example", "2222"));
        assertNull(stored());
    }

    @Test
    public void rideActionsPassTheServersAnswerOn() throws Exception {
        TaxiServerClient client = new TaxiServerClient(device.app);
        assertEquals(1, signIn(ANA, ANA_CODE));
        UserProfile ana = stored();
        Carrera ride = new Carrera();
        ride.setRideId(askForRide());
        // Trace of the ride rules: a stale token gives -2, and accepting the offered ride gives
        // OK. Accepting it again gives -4 because it is no longer offered, and an id that was
        // never issued gives -3.
        assertEquals("-2", client.sendCarreraAction(ride, "aceptar", ana.getName(), "stale", LNG, LAT, "Sol"));
        // ana.getName() holds the login and ana.getEmail() the session token, as sign-in stored
        // them.
        assertEquals("OK", client.sendCarreraAction(ride, "aceptar", ana.getName(), ana.getEmail(), LNG, LAT, "Sol"));
        assertEquals("-4", client.sendCarreraAction(ride, "aceptar", ana.getName(), ana.getEmail(), LNG, LAT, "Sol"));
        ride.setRideId(99999);
        assertEquals("-3", client.sendCarreraAction(ride, "aceptar", ana.getName(), ana.getEmail(), LNG, LAT, "Sol"));

        // crear must return a positive ride id. empezar on that ride is expected to give "0" the
        // first time and "-2" when repeated.
        String created = client.operateCarrera("crear", null, null, LNG, LAT, "Sol", null, ana.getName(), ana.getEmail());
        assertTrue(created, Integer.parseInt(created) > 0);
        assertEquals("0", client.operateCarrera("empezar", null, null, LNG, LAT, "Sol", created, ana.getName(), ana.getEmail()));
        assertEquals("-2", client.operateCarrera("empezar", null, null, LNG, LAT, "Sol", created, ana.getName(), ana.getEmail()));
    }

    @Test
    public void reverseGeocodeJoinsRoadAndNumber() {
        assertEquals("Calle de Atocha, 40", new TaxiServerClient(device.app).reverseGeocode(40.4101, -3.7001).getText());
    }
}
