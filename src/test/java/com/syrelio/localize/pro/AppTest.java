package com.syrelio.localize.pro;

import android.content.Intent;
import android.location.Location;

import com.syrelio.localize.pro.activity.TaxiActivity;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.LocationTracker;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Base of the app's tests: one device per test, the app's static state as a fresh process has
 * it, and the stand-ins' own calls that no screen of the app makes.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    public static final double LAT = 40.4169, LNG = -3.7035;
    public static final String ANA = "ana@taxi.example", ANA_CODE = "1234";

    protected Device device;

    @Before
    public void freshProcess() throws Exception {
        // Static fields outlive a test in the shared JVM; clearing the singleton makes the next
        // getInstance build a tracker bound to this test's Application.
        Field instance = LocationTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field map = TaxiActivity.class.getDeclaredField("map");
        map.setAccessible(true);
        map.set(null, null);
        TaxiActivity.currentLocation = null;
        TaxiActivity.lastKnownLocation = null;
        ConsultaPosicion.usuario = null;
        ConsultaPosicion.estadoInicial = "1";
        ConsultaPosicion.estadoActual = "1";
        ConsultaPosicion.estadoConexion = "0";
        ConsultaPosicion.estadoAlarma = "0";
        ConsultaPosicion.defaultInterval = null;
        ConsultaPosicion.metros = 10000;
        ConsultaPosicion.carrerasPendientes = java.util.Collections.synchronizedList(new ArrayList());
        post("http://backend.example/reset", false);
        device = new Device();
        device.fix(LAT, LNG);
    }

    @After
    public void endProcess() {
        // The service is destroyed after its MQTT handler drains, so its queued work does not
        // spill into the next test.
        device.shutdown();
    }

    /** Signs the driver in through the app's own client, which stores the credentials. */
    protected int signIn(String login, String code) {
        return new TaxiServerClient(device.app).registerUser(login, code, "Madrid", "Spain", LNG, LAT, "x");
    }

    /** The map screen of a signed-in driver, once its address line is filled. */
    protected TaxiActivity openMap() {
        TaxiActivity taxi = device.launch(TaxiActivity.class, new Intent());
        // Only waits for step to see the app start ConsultaPosicion and set device.service.
        device.await("service", () -> device.service != null);
        return taxi;
    }

    /** Waits until the position service is connected and subscribed to the broker. */
    protected void awaitBroker() {
        device.await("service", () -> device.service != null);
        device.await("broker", () -> {
            try {
                // conectado is private to the service; it is read from the started instance on
                // every await round.
                Field connected = ConsultaPosicion.class.getDeclaredField("conectado");
                connected.setAccessible(true);
                return connected.getBoolean(device.service.get());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A ride a client asks for near the signed-in driver; its id. */
    protected int askForRide() throws Exception {
        // The pickup lies about 130 m from LAT, LNG; any answer other than OK fails the test, with
        // the whole answer in the message.
        JSONObject answer = citizen("accion", "pedir", "lat", "40.4172", "lng", "-3.7050", "direccion", "Calle Mayor 1",
                "observaciones", "Portal azul", "nombre", "Marta");
        if (!"OK".equals(answer.getString("respuesta"))) {
            throw new AssertionError("no taxi for the ride: " + answer);
        }
        return answer.getInt("id_carrera");
    }

    protected static String rideState(int id) throws Exception {
        return citizen("accion", "estado", "id_carrera", String.valueOf(id)).getString("estado");
    }

    protected void awaitRideState(int id, String state) {
        // BooleanSupplier cannot throw checked exceptions, so failures are rethrown as
        // AssertionError, which ends the wait and fails the test.
        device.await(state, () -> {
            try {
                return state.equals(rideState(id));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The driver the app has stored, or null. */
    protected UserProfile stored() {
        // A separate loader on the same app database, opened and closed here so that no handle
        // stays open.
        CredentialsLoader loader = new CredentialsLoader(device.app);
        loader.open();
        UserProfile profile = loader.loadUserProfile();
        loader.close();
        return profile;
    }

    /** A ride a client asked for, accepted by the signed-in driver through the app's client. */
    protected Carrera acceptedRide() throws Exception {
        UserProfile driver = stored();
        Carrera ride = new Carrera();
        ride.setRideId(askForRide());
        // Under CredentialsLoader's mapping, getName is the stored login and getEmail the stored
        // token.
        String answer = new TaxiServerClient(device.app).sendCarreraAction(ride, "aceptar", driver.getName(), driver.getEmail(), LNG, LAT, "Sol");
        if (!"OK".equals(answer)) {
            throw new AssertionError("ride not accepted: " + answer);
        }
        return ride;
    }

    /** A form POST to the backend stand-in; encoded as the app encodes when base64 is true. */
    public static JSONObject post(String url, boolean base64, String... pairs) throws Exception {
        // With base64 the body starts with codificado=true, and each value is the MIME base64 of
        // its UTF-8 bytes, then URL-encoded. Example: the pair a, b gives a=b plain and
        // codificado=true&a=Yg%3D%3D encoded.
        StringBuilder body = new StringBuilder(base64 ? "codificado=true" : "");
        // pairs alternate name and value; an odd count makes pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) {
            String value = base64 ? Base64.getMimeEncoder().encodeToString(pairs[i + 1].getBytes(StandardCharsets.UTF_8)) : pairs[i + 1];
            body.append(body.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The whole reply is read before parsing; a reply that is not a JSON object throws
            // JSONException.
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** A client of the citizen's side asking for (or cancelling, or looking at) a ride. */
    public static JSONObject citizen(String... pairs) throws Exception {
        return post("http://backend.example/ciudadano.php", false, pairs);
    }

    /** The newest alert dialog that is not a progress dialog, once one shows. */
    protected android.app.AlertDialog alert() {
        device.await("dialog", () -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded explicitly, and only a
            // dialog still showing counts.
            return d != null && !(d instanceof android.app.ProgressDialog) && d.isShowing();
        });
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** All the text a view shows, its children's included. */
    public static String text(android.view.View view) {
        // A TextView, buttons included, returns its own text without looking further. Groups are
        // walked depth first and joined with no separator, so children showing A and B give AB.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(text(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String decode(String base64) {
        // The MIME decoder skips the line breaks the MIME encoder inserts, so this reverses the
        // value encoding used in post.
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    public static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // No accuracy is set, so getAccuracy returns 0; in isBetterLocation that beats the
        // device's 5 m fixes when the times are within two minutes.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
