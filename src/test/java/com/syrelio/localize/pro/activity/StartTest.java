package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrelio.localize.pro.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void withoutStoredDriverOpensCodeScreen() {
        InicioActivity inicio = device.launch(InicioActivity.class, new Intent());
        device.await("code screen", () -> device.last(IntroducirCodigo.class) != null);
        assertTrue(inicio.isFinishing());
        assertEquals("Madrid", device.app.getSharedPreferences("mis_prefs", 0).getString("ciudad", null));
    }

    @Test
    public void withStoredDriverRegistersAgainAndOpensMap() {
        assertEquals(1, signIn(ANA, ANA_CODE));
        String firstToken = token();
        device.launch(InicioActivity.class, new Intent());
        device.await("map", () -> device.last(TaxiActivity.class) != null);
        assertNotEquals(firstToken, token());
    }

    private String token() {
        return stored().getEmail();
    }
}
