/*
 * Presses the map's free/busy image and checks the ride it creates, starts or ends. prefs() reads
 * the stored ride from the mis_prefs preferences. The first press is checked through
 * ConsultaPosicion.estadoInicial and the button's content description, and the ride it makes
 * through its server state.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

import org.junit.Test;

/** The free/busy button: busy creates or starts a ride, free again opens the finish screen. */
public class FreeBusyTest extends AppTest {

    private SharedPreferences prefs() {
        return device.app.getSharedPreferences("mis_prefs", 0);
    }

    @Test
    public void busyWithoutRideCreatesOneAndFreeOpensFinishScreen() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        taxi.findViewById(R.id.imageLibre).performClick();
        // After the first press the state is "0" and the button describes itself as busy.
        assertEquals("0", ConsultaPosicion.estadoInicial);
        assertEquals(taxi.getString(R.string.ocupado), taxi.libreButton.getContentDescription());
        // The ride is created asynchronously, so the test waits until it is stored before reading
        // its id.
        device.await("created ride", () -> TaxiServerClient.loadCarrera(prefs()) != null);
        awaitRideState(TaxiServerClient.loadCarrera(prefs()).getRideId(), "aceptada");

        taxi.findViewById(R.id.imageLibre).performClick();
        device.step();
        // The second press turns the state back to "1", and after a step the finish screen is the
        // latest screen.
        assertEquals("1", ConsultaPosicion.estadoInicial);
        assertTrue(device.last(FinCarreraActivity.class) != null);
    }

    @Test
    public void busyWithAcceptedRideStartsIt() throws Exception {
        signIn(ANA, ANA_CODE);
        Carrera ride = acceptedRide();
        // The ride is saved before the map opens, so the press starts that ride instead of
        // creating a new one.
        TaxiServerClient.saveCarrera(prefs(), ride);
        TaxiActivity taxi = openMap();
        taxi.findViewById(R.id.imageLibre).performClick();
        awaitRideState(ride.getRideId(), "empezada");
    }
}
