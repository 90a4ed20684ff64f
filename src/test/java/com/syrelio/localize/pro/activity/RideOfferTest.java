/*
 * Checks the offer screen that opens when a client asks for a ride. offer signs in, opens the map,
 * waits for the broker, asks for a ride and returns the latest offer screen. Each test then
 * accepts the ride, rejects it or has the client withdraw it, and checks the server state, the
 * stored ride or the message shown.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

import org.junit.Test;

public class RideOfferTest extends AppTest {

    private CarreraActivity offer() throws Exception {
        signIn(ANA, ANA_CODE);
        openMap();
        awaitBroker();
        askForRide();
        device.await("ride screen", () -> device.last(CarreraActivity.class) != null);
        return device.last(CarreraActivity.class);
    }

    @Test
    public void acceptStoresTheRideAndRoutesToThePickup() throws Exception {
        CarreraActivity screen = offer();
        // The screen shows the address and the notes from the request.
        assertEquals("Calle Mayor 1", ((TextView) screen.findViewById(R.id.direccion)).getText().toString());
        assertEquals("Portal azul", ((TextView) screen.findViewById(R.id.observaciones)).getText().toString());
        int id = screen.carrera.getRideId();
        // The screen count is taken before the click, so the wait can tell a newly started map
        // screen from the one already open.
        int maps = device.activities.size();
        screen.findViewById(R.id.buttonAceptar).performClick();
        // The route extras use the com.localize.pro.taxi prefix, unlike the app's other extras,
        // and the key must match exactly.
        device.await("route", () -> device.activities.size() > maps && device.last(TaxiActivity.class).getIntent().hasExtra("com.localize.pro.taxi.RUTA.LAT"));
        assertEquals("aceptada", rideState(id));
        Carrera stored = TaxiServerClient.loadCarrera(device.app.getSharedPreferences("mis_prefs", 0));
        assertEquals(Integer.valueOf(id), stored.getRideId());
        // The pickup latitude travels as a float, hence the tolerance of 1e-4.
        assertEquals(40.4172f, device.last(TaxiActivity.class).getIntent().getFloatExtra("com.localize.pro.taxi.RUTA.LAT", 0), 1e-4f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectSendsCancel() throws Exception {
        CarreraActivity screen = offer();
        int id = screen.carrera.getRideId();
        screen.findViewById(R.id.buttonCancelar).performClick();
        awaitRideState(id, "rechazada");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledRideShowsNoLongerAvailable() throws Exception {
        CarreraActivity screen = offer();
        citizen("accion", "cancelar", "id_carrera", String.valueOf(screen.carrera.getRideId()));
        String message = shadowOf(alert()).getMessage().toString();
        // The message needs only to contain the unavailable text, which is matched
        // case-sensitively in capitals.
        assertTrue(message, message.contains("EL SERVICIO YA NO SE ENCUENTRA DISPONIBLE"));
    }
}
