/*
 * Checks that values written to the default shared preferences while the settings screen is open
 * take effect once the driver backs out of it: after signing in and opening the map, it stores a
 * radius, a refresh time and a visibility flag, presses back, runs one step, and reads the static
 * fields of the position service and the map.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.service.ConsultaPosicion;

import org.junit.Test;

/** What the driver changes on the settings screen reaches the map and the position service on return. */
public class SettingsTest extends AppTest {

    @Test
    public void changedSettingsApplyWhenTheDriverReturnsToTheMap() {
        signIn(ANA, ANA_CODE);
        openMap();
        Preferencias settings = device.launch(Preferencias.class, new Intent());
        // The edit is committed synchronously, so the values are stored before onBackPressed runs.
        // The strings "5000" and "10000" are expected back as the int 5000 and the Integer 10000.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("metros", "5000")
                .putString("refresco", "10000").putBoolean("visibleCompis", false).commit();
        settings.onBackPressed();
        device.step();
        assertEquals(5000, ConsultaPosicion.metros);
        assertEquals(Integer.valueOf(10000), ConsultaPosicion.defaultInterval);
        // The map's interval is expected to be 5001, not the 10000 stored under refresco, so this
        // field is not a plain copy of that preference.
        assertEquals(5001, TaxiActivity.refreshInterval);
        assertEquals("0", ConsultaPosicion.estadoActual);
    }
}
