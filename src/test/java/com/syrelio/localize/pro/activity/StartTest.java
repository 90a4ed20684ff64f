package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrelio.localize.pro.AppTestRunner;
import com.syrelio.localize.pro.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredDriverOpensCodeScreen() {
        Device device = new Device();
        device.fix(40.4169, -3.7035);
        InicioActivity inicio = device.launch(InicioActivity.class, new Intent());
        device.await("code screen", () -> device.last(IntroducirCodigo.class) != null);
        assertTrue(inicio.isFinishing());
    }
}
