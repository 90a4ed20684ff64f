/*
 * Checks DatosUsuario, the driver profile parsed from the obtenerUsuario answer. PROFILE is
 * completed with String.format using a score and an optional trailing licence-date field.
 * roundTrip writes the profile to a Parcel and reads it back through CREATOR, so each test covers
 * parsing and parcelling together.
 */
package com.syrelio.localize.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.syrelio.localize.pro.AppTest;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class DatosUsuarioTest extends AppTest {

    /**
     * The first %s is the puntuacion value. The second is either a leading comma plus the
     * fechafinlicencia pair, or empty, which leaves the date out of the object entirely.
     */
    private static final String PROFILE = "{\"respuesta\":\"OK\",\"name\":\"ana@taxi.example\",\"nombre\":\"Ana\",\"apellido1\":\"Garcia\","
            + "\"apellido2\":\"Lopez\",\"mail\":\"ana@taxi.example\",\"telefono\":\"600111222\",\"ciudad\":\"Madrid\",\"pais\":\"Spain\","
            + "\"foto\":\"public://fotos/ana.png\",\"puntuacion\":\"%s\"%s}";

    private static DatosUsuario roundTrip(DatosUsuario profile) {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return DatosUsuario.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void profileSurvivesJsonAndParcel() throws Exception {
        DatosUsuario profile = roundTrip(new DatosUsuario(String.format(PROFILE, "4.5", ",\"fechafinlicencia\":\"2027-06-30\"")));
        assertEquals("Lopez", profile.getLastName2());
        assertEquals("Spain", profile.getCountry());
        assertEquals(4.5, profile.getScore(), 0);
        // The yyyy-MM-dd text must survive as a Date through both JSON and Parcel and format back
        // unchanged.
        assertEquals("2027-06-30", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(profile.getLicenseExpiry()));
    }

    @Test
    public void badScoreAndMissingDateFallBack() throws Exception {
        // "n/a" is not a number, so the score falls back to 0. A missing fechafinlicencia leaves
        // the expiry null instead of failing the parse.
        DatosUsuario profile = new DatosUsuario(String.format(PROFILE, "n/a", ""));
        assertEquals(0.0, profile.getScore(), 0);
        assertNull(profile.getLicenseExpiry());
        // without a date the parcel still carries the fields after it
        DatosUsuario copy = roundTrip(profile);
        assertEquals("600111222", copy.getPhone());
        assertEquals("Madrid", copy.getCity());
    }
}
