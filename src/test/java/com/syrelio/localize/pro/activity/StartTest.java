/*
 * Covers the launch screen, InicioActivity. With no stored driver, it saves a city and hands over
 * to the code screen. With a stored driver, it signs in again, gets a fresh token and opens the
 * map. The other tests move the device's fix to check the city name saved outside a city, and that
 * the map's address keeps following the driver after InicioActivity has finished.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void withoutStoredDriverOpensCodeScreen() {
        InicioActivity inicio = device.launch(InicioActivity.class, new Intent());
        device.await("code screen", () -> device.last(IntroducirCodigo.class) != null);
        assertTrue(inicio.isFinishing());
        // The city is written to the mis_prefs file under ciudad even though no driver is signed
        // in yet.
        assertEquals("Madrid", device.app.getSharedPreferences("mis_prefs", 0).getString("ciudad", null));
    }

    @Test
    public void withStoredDriverRegistersAgainAndOpensMap() {
        assertEquals(1, signIn(ANA, ANA_CODE));
        String firstToken = token();
        device.launch(InicioActivity.class, new Intent());
        device.await("map", () -> device.last(TaxiActivity.class) != null);
        // Signing in again must hand out a new token, which is kept in the profile's email field
        // (see token()). None of InicioActivity's log lines may contain the server answer's
        // "token" key.
        assertNotEquals(firstToken, token());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InicioActivity")) {
            assertFalse(item.msg, item.msg.contains("\"token\""));
        }
    }

    @Test
    public void aDriverOutsideACityRegistersWithTheTownsName() {
        signIn(ANA, ANA_CODE);
        // At this fix the address comes under a town rather than a city, and the saved ciudad must
        // still be that town's name.
        device.fix(40.5401, -3.6401);
        device.launch(InicioActivity.class, new Intent());
        device.await("map", () -> device.last(TaxiActivity.class) != null);
        assertEquals("Alcobendas", device.app.getSharedPreferences("mis_prefs", 0).getString("ciudad", null));
    }

    @Test
    public void mapKeepsFollowingTheDriverAfterTheStartScreenLeaves() {
        signIn(ANA, ANA_CODE);
        device.fix(40.4181, -3.7041);
        device.launch(InicioActivity.class, new Intent());
        device.await("map", () -> device.last(TaxiActivity.class) != null);
        TextView address = device.last(TaxiActivity.class).findViewById(R.id.TextViewDireccion02);
        device.await("first address", () -> "Calle de la Montera, 10".equals(address.getText().toString()));
        // The second address must arrive after InicioActivity has finished, so location updates to
        // the map cannot depend on the start screen staying alive.
        device.fix(40.4101, -3.7001);
        device.await("address after the move", () -> "Calle de Atocha, 40".equals(address.getText().toString()));
    }

    private String token() {
        // The session token is kept in the stored profile's email field.
        return stored().getEmail();
    }
}
