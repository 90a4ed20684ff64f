/*
 * Feeds server answers straight into TaxiActivity.refreshMap and parsePositions to check how the
 * map reacts to a refused session and to unreadable or error data. Another test restores the map
 * with no driver and no fix, and expects the code screen to open only once a fix arrives.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the map does with the error points parsePositions makes of a refused upload. */
public class ValidationTest extends AppTest {

    @Test
    public void refusedSessionSignsTheDriverOut() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        // A "-1" answer must show codigoNoValido and delete the stored profile. After one step,
        // device.service must be null.
        taxi.refreshMap("{\"respuesta\":\"-1\"}");
        assertEquals(taxi.getString(R.string.codigoNoValido), shadowOf(alert()).getMessage().toString());
        CredentialsLoader loader = new CredentialsLoader(device.app);
        loader.open();
        assertNull(loader.loadUserProfile());
        loader.close();
        device.step();
        assertNull(device.service);
    }

    @Test
    public void mapRestoredWithoutDriverOrFixOpensTheCodeScreenOnceAFixComes() {
        device.noFix();
        // setup with an empty Bundle takes the restore path while no driver is stored. The code
        // screen may only appear after device.fix supplies a position.
        Robolectric.buildActivity(TaxiActivity.class, new Intent()).setup(new Bundle());
        device.fix(LAT, LNG);
        device.await("code screen", () -> device.last(IntroducirCodigo.class) != null);
    }

    @Test
    public void unreadablePositionsLeaveTheMapEmpty() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        // The first entry has every field and the second only a longitude, so one position is
        // expected from the pair. A later "-2" answer replaces the list with a single point whose
        // id is -2 rather than adding to it.
        taxi.parsePositions("{\"respuesta\":\"OK\",\"posiciones\":[{\"longitud\":\"MQ==\",\"latitud\":\"MQ==\",\"tipousuario\":\"MQ==\","
                + "\"visible\":\"MQ==\",\"alarma\":\"MA==\"},{\"longitud\":\"eA==\"}]}");
        assertEquals(1, taxi.positions.size());
        taxi.parsePositions("{\"respuesta\":\"-2\"}");
        assertEquals(1, taxi.positions.size());
        assertEquals(Integer.valueOf(-2), taxi.positions.get(0).getId());
    }
}
