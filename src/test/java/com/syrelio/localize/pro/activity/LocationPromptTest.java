/*
 * Switches a location provider off through Robolectric's LocationManager shadow, then waits for
 * the matching alert. shown scans every dialog shown so far, not just the latest. It matches only
 * an AlertDialog that is still showing and whose message equals the given text.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import org.junit.Test;

/** Following the driver's location: switched-off GPS or network location prompts once. */
public class LocationPromptTest extends AppTest {

    private void switchOff(String provider) {
        shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, false);
        // The step lets the app react to the provider change before the test starts waiting.
        device.step();
    }

    private static boolean shown(String message) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gpsOffWhileWaitingForAFixAsksToSwitchItOn() {
        // No fix is set before launch, so the start screen is still waiting for one when GPS goes
        // off.
        device.noFix();
        InicioActivity inicio = device.launch(InicioActivity.class, new Intent());
        switchOff(LocationManager.GPS_PROVIDER);
        device.await("GPS prompt", () -> shown(inicio.getString(R.string.gpsOff)));
        assertFalse(inicio.gpsActivo);
        // The prompt stores verGPS as false; the default of true makes a missing key fail the
        // check.
        assertFalse(inicio.getSharedPreferences("mis_prefs", 0).getBoolean("verGPS", true));
    }

    @Test
    public void networkOffOnTheMapAsksToSwitchItOn() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        switchOff(LocationManager.NETWORK_PROVIDER);
        device.await("network prompt", () -> shown(taxi.getString(R.string.networkOff)));
    }
}
