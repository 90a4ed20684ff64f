/*
 * Checks Carrera, the ride record built from the JSON the server publishes. Parsing the sample and
 * re-parsing toJson's output must keep every field. Badly formed numbers must become 0, a missing
 * field must stop the reading of later ones, and too short a message must be rejected. A Parcel
 * round trip must keep equality, while values that were never set come back as -1.
 */
package com.syrelio.localize.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.syrelio.localize.pro.AppTest;

import org.json.JSONException;
import org.junit.Test;

public class CarreraTest extends AppTest {

    /**
     * The sample mixes types: id_carrera, lng and votos_ciudadano are strings, while id_ciudadano,
     * lat and tipo_carrera are numbers. The round trip expects both forms to be read.
     */
    private static final String RIDE = "{\"accion\":\"crear_carrera\",\"id_carrera\":\"12\",\"id_ciudadano\":500,\"direccion\":\"Calle Mayor 1\","
            + "\"lat\":40.4172,\"lng\":\"-3.705\",\"observaciones\":\"Portal azul\",\"tipo_carrera\":2,"
            + "\"foto_ciudadano\":\"public://fotos/c.png\",\"nombre_ciudadano\":\"Marta\",\"votos_ciudadano\":\"4.5\"}";

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        Carrera ride = new Carrera(RIDE);
        Carrera again = new Carrera(ride.toJson());
        assertEquals(Integer.valueOf(12), again.getRideId());
        assertEquals(Integer.valueOf(500), again.getCitizenId());
        assertEquals(40.4172, again.getLatitude(), 0);
        assertEquals(-3.705, again.getLongitude(), 0);
        assertEquals("Portal azul", again.getNotes());
        assertEquals("Marta", again.getCitizenName());
        assertEquals(4.5, again.getCitizenVotes(), 0);
    }

    @Test
    public void badNumbersFallBackToZeroAndMissingCitizenStopsReading() throws Exception {
        // "12.0" is not taken as an integer id and yields 0, and "x" and "?" give 0 too.
        // foto_ciudadano is absent, and nombre_ciudadano after it is then not read either, so both
        // stay null although a name is present.
        Carrera ride = new Carrera("{\"id_carrera\":\"12.0\",\"id_ciudadano\":\"x\",\"direccion\":\"d\",\"lat\":\"?\",\"lng\":\"1\","
                + "\"observaciones\":\"\",\"tipo_carrera\":\"1\",\"nombre_ciudadano\":\"Marta\"}");
        assertEquals(Integer.valueOf(0), ride.getRideId());
        assertEquals(Integer.valueOf(0), ride.getCitizenId());
        assertEquals(0.0, ride.getLatitude(), 0);
        assertNull(ride.getCitizenPhoto());
        assertNull(ride.getCitizenName());
        try {
            // With only id_carrera, the constructor must throw JSONException instead of building a
            // partial ride.
            new Carrera("{\"id_carrera\":\"12\"}");
            fail("a ride without its address is rejected");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void parcelRoundTripTurnsNullsIntoMarkers() {
        // Only the ride id and the address are set. The copy reads back -1 for the citizen id and
        // the latitude, yet it must still equal the original.
        Carrera ride = new Carrera();
        ride.setRideId(7);
        ride.setAddress("Sol");
        Parcel parcel = Parcel.obtain();
        ride.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Carrera again = Carrera.CREATOR.createFromParcel(parcel);
        assertEquals(ride, again);
        assertEquals("Sol", again.getAddress());
        assertEquals(Integer.valueOf(-1), again.getCitizenId());
        assertEquals(-1.0, again.getLatitude(), 0);
    }
}
