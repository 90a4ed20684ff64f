/*
 * Launches the profile screen in three sign-in states: signed in, signed in with a stale token,
 * and signed out. shown reads a TextView's text by id. The first test waits on the first-name
 * field because the profile data arrives after launch.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import org.junit.Test;

/** The profile screen shows the driver's data from the server, or an error when it can't. */
public class ProfileTest extends AppTest {

    private String shown(Registro screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void driversDataFillsTheViews() {
        signIn(ANA, ANA_CODE);
        Registro screen = device.launch(Registro.class, new Intent());
        // Only the first-name field is awaited; the other fields are read once it is filled.
        device.await("profile", () -> "Ana".equals(shown(screen, R.id.nombre)));
        assertEquals(ANA, shown(screen, R.id.name));
        assertEquals("Garcia", shown(screen, R.id.apellido1));
        assertEquals("Lopez", shown(screen, R.id.apellido2));
        assertEquals("600111222", shown(screen, R.id.tfno));
        assertEquals("30-06-2027", shown(screen, R.id.fechaFin));
        assertEquals("Spain", shown(screen, R.id.pais));
        // The rating is compared with a tolerance of 0.01.
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rating)).getRating(), 0.01f);
    }

    @Test
    public void failedLoadShowsTheErrorDialog() throws Exception {
        signIn(ANA, ANA_CODE);
        // signing in elsewhere makes the stored token stale
        post("https://backend.example/setUsuario.php", true, "identificacion", ANA, "pass", ANA_CODE);
        device.launch(Registro.class, new Intent());
        // The error dialog's text must begin with the falloError string; any detail after it is
        // allowed.
        String shown = text(shadowOf(alert()).getView());
        assertTrue(shown, shown.startsWith(device.app.getString(R.string.falloError)));
    }

    @Test
    public void signedOutDriverIsSentToTheCodeScreen() {
        device.launch(Registro.class, new Intent());
        // One step lets the screen send the signed-out driver to the code screen.
        device.step();
        assertTrue(device.last(IntroducirCodigo.class) != null);
    }
}
