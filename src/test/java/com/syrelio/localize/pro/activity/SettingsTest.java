package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.service.ConsultaPosicion;

import org.junit.Test;

/** What the driver changes on the settings screen reaches the position service. */
public class SettingsTest extends AppTest {

    @Test
    public void changedSettingsReachTheService() {
        signIn(ANA, ANA_CODE);
        openMap();
        Preferencias settings = device.launch(Preferencias.class, new Intent());
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("metros", "5000").commit();
        assertEquals(5000, ConsultaPosicion.metros);
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("refresco", "10000").commit();
        assertEquals(Integer.valueOf(10000), ConsultaPosicion.defaultInterval);
        assertEquals(5001, TaxiActivity.refreshInterval);
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("visibleCompis", false).commit();
        assertEquals("0", ConsultaPosicion.estadoActual);
    }
}
