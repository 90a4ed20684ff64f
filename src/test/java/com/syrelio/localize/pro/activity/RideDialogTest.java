/*
 * Reaches a pending ride's dialog on the map and checks its accept and cancel buttons. openDialog
 * signs in, opens the map, asks for a ride and backs out of the offer screen so the ride stays
 * pending as a marker. It then clicks that marker and returns the dialog fragment tagged
 * tagAlerta, leaving the map screen in taxi and the ride id in id for the tests. pendingMarker
 * finds the ride by its iconousuario icon, which is distinct from the iconousuariopequeno client
 * marker.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.CarreraDialogFragment;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

import org.junit.Test;

/** The dialog a pending ride's marker opens on the map, with its accept and cancel buttons. */
public class RideDialogTest extends AppTest {

    private TaxiActivity taxi;
    private int id;

    private CarreraDialogFragment openDialog() throws Exception {
        signIn(ANA, ANA_CODE);
        taxi = openMap();
        awaitBroker();
        id = askForRide();
        device.await("ride screen", () -> device.last(CarreraActivity.class) != null);
        // Backing out leaves the ride undecided, so it shows up as a pending marker on the map.
        device.last(CarreraActivity.class).onBackPressed();
        device.await("ride marker", () -> pendingMarker() != null);
        TaxiActivity.map.click(pendingMarker());
        // The step lets the dialog fragment be attached before it is looked up by tag.
        device.step();
        CarreraDialogFragment dialog = (CarreraDialogFragment) ((FragmentActivity) taxi).getSupportFragmentManager().findFragmentByTag("tagAlerta");
        assertNotNull(dialog);
        assertTrue(dialog.infoDialog.isShowing());
        return dialog;
    }

    private Marker pendingMarker() {
        for (Marker marker : TaxiActivity.map.getMarkers()) {
            // Returns the first marker with the pending-ride icon; it is null until that marker
            // appears, which the await in openDialog polls for.
            if (marker.getIcon() != null && marker.getIcon().resourceId == R.drawable.iconousuario) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void acceptTakesTheRideAndShowsItsPanel() throws Exception {
        CarreraDialogFragment dialog = openDialog();
        // The id is boxed so that assertEquals compares it as an object with the ride's id.
        assertEquals(Integer.valueOf(id), dialog.carrera.getRideId());
        dialog.infoDialog.findViewById(R.id.info_buttonAceptar).performClick();
        device.await("ride panel", () -> taxi.findViewById(R.id.direccionCarreraCompleta) != null);
        assertEquals("aceptada", rideState(id));
        Carrera stored = TaxiServerClient.loadCarrera(device.app.getSharedPreferences("mis_prefs", 0));
        assertEquals(Integer.valueOf(id), stored.getRideId());
    }

    @Test
    public void acceptingAWithdrawnRideSaysItIsNoLongerAvailable() throws Exception {
        CarreraDialogFragment dialog = openDialog();
        // The client withdraws the ride, and the test waits until the pending list is empty, so
        // the accept press targets a ride that is gone.
        citizen("accion", "cancelar", "id_carrera", String.valueOf(id));
        device.await("withdrawn", () -> ConsultaPosicion.carrerasPendientes.isEmpty());
        dialog.infoDialog.findViewById(R.id.info_buttonAceptar).performClick();
        // The expected text is mensaje_carrera_error with error_no_disponible formatted into it.
        String expected = taxi.getString(R.string.mensaje_carrera_error, taxi.getString(R.string.error_no_disponible));
        device.await("unavailable", () -> {
            android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && expected.equals(String.valueOf(org.robolectric.Shadows.shadowOf(shown).getMessage()));
        });
        // A failed accept leaves no ride stored in the preferences.
        assertEquals(null, TaxiServerClient.loadCarrera(device.app.getSharedPreferences("mis_prefs", 0)));
    }

    @Test
    public void cancelRejectsTheRideAndDropsItFromThePending() throws Exception {
        CarreraDialogFragment dialog = openDialog();
        dialog.infoDialog.findViewById(R.id.info_buttonCancelar).performClick();
        // Cancelling removes the ride from the pending list and sets its server state to
        // rechazada.
        device.await("dropped", () -> ConsultaPosicion.carrerasPendientes.isEmpty());
        assertEquals("rechazada", rideState(id));
    }
}
