/*
 * Launches each static page, clicks one of its buttons and reads the intent the click started from
 * Robolectric's application shadow. press returns that intent. assertOpens compares the intent's
 * target class and also requires the page to finish, so a help button replaces its page instead of
 * stacking a new one on it.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import org.junit.Test;

/** Help, About and Contact pages: each button opens what it names. */
public class PagesTest extends AppTest {

    private Intent press(Activity page, int button) {
        page.findViewById(button).performClick();
        // getNextStartedActivity consumes the intent, so each press sees only what its own click
        // started, or null if the click started nothing.
        return shadowOf(device.app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> expected, Activity page, int button) {
        // The check goes through the intent's component, so it suits explicit intents only; the
        // about page's implicit intents are checked by action and data instead.
        assertEquals(expected.getName(), press(page, button).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPagesLeadToEachOther() {
        // Each check launches a fresh page, because the page from the previous check has finished.
        assertOpens(Ayuda2.class, device.launch(Ayuda.class, new Intent()), R.id.ayudaSiguiente);
        assertOpens(TaxiActivity.class, device.launch(Ayuda.class, new Intent()), R.id.ayudaAnterior);
        assertOpens(Ayuda.class, device.launch(Ayuda2.class, new Intent()), R.id.ayudaAnterior);
        assertOpens(Ayuda3.class, device.launch(Ayuda2.class, new Intent()), R.id.ayudaSiguiente);
        assertOpens(Ayuda4.class, device.launch(Ayuda3.class, new Intent()), R.id.ayudaSiguiente);
        assertOpens(Ayuda5.class, device.launch(Ayuda4.class, new Intent()), R.id.ayudaSiguiente);
        // The last page of the first sequence leads to the map, and so does the previous button on
        // Ayuda.
        assertOpens(TaxiActivity.class, device.launch(Ayuda5.class, new Intent()), R.id.ayudaSiguiente);
        assertOpens(Ayuda22.class, device.launch(Ayuda21.class, new Intent()), R.id.ayudaSiguiente);
        assertOpens(Ayuda23.class, device.launch(Ayuda22.class, new Intent()), R.id.ayudaSiguiente);
        // Going back from Ayuda25 leads to Ayuda24.
        assertOpens(Ayuda24.class, device.launch(Ayuda25.class, new Intent()), R.id.ayudaAnterior);
        Ayuda3 third = device.launch(Ayuda3.class, new Intent());
        assertEquals(device.app.getString(R.string.ayuda3), ((TextView) third.findViewById(R.id.ayudaTexto)).getText().toString());
    }

    @Test
    public void aboutButtonsOpenMailStoreAndSocialPages() {
        AcercaDe about = device.launch(AcercaDe.class, new Intent());
        // All four presses use the same about page, and finishing is not checked for it.
        Intent mail = press(about, R.id.btnMensaje);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@taxi.example", mail.getDataString());
        // The store link is built from the app's package id.
        assertEquals("market://details?id=com.syrelio.localize.pro", press(about, R.id.btnValorar).getDataString());
        assertTrue(press(about, R.id.btnTwitter).getDataString().startsWith("https://twitter.com/"));
        assertTrue(press(about, R.id.btnFacebook).getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void contactPageShowsTheAddress() {
        Contacto contact = device.launch(Contacto.class, new Intent());
        // text gathers the text shown under the content view, and the contact page must show only
        // the address.
        assertEquals("info@taxi.example", text(contact.getWindow().getDecorView().findViewById(android.R.id.content)));
    }
}
