/*
 * Talks to the taxi backend over HTTPS form posts and keeps the current ride in SharedPreferences.
 * Each network method builds its own DefaultHttpClient, sends Base64-encoded form values plus a
 * plain "codificado" flag, reads the whole body into one string and shuts the connection manager
 * down in a finally block. Some methods parse the body as JSON and map its "respuesta" field to a
 * code, and others return the body untouched. The only shared state is the Context, which is used
 * for the credentials store after registration and for the connectivity check that sorts failures
 * into codes. loadCarrera and saveCarrera share one set of keys and use -1 as the "no ride"
 * marker.
 */
package com.syrelio.localize.pro.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.StringBundle;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiServerClient {

    /**
     * Log tag for most messages here; some catch blocks and response logs use ConsultaPosicion's
     * class name instead, so a log search must cover both tags.
     */
    public static final String TAG = TaxiServerClient.class.getName();

    /**
     * Needed only to open the CredentialsLoader in registerUser and to look up the
     * ConnectivityManager in isNetworkAvailable.
     */
    private final Context context;

    public TaxiServerClient(final Context context) {
        super();
        this.context = context;
    }

    /**
     * Loads the current ride
     *
     * @param preferences The current application preferences
     * @return The stored ride info or null
     */
    public static Carrera loadCarrera(final SharedPreferences preferences) {
        // A stored ride id of -1, or no stored id at all, means there is no ride, so null is
        // returned. saveCarrera writes -1 when it is given null or a ride with a null id, so a
        // cleared ride always loads as null.
        Carrera carrera;
        final int rideId = preferences.getInt("carrera.idCarrera", -1);

        if (rideId == -1) {
            carrera = null;
        } else {
            carrera = new Carrera();
            carrera.setRideId(rideId);
            // The defaults here match what saveCarrera writes for null fields, so a field saved as
            // null comes back as -1 or "" rather than as null.
            carrera.setCitizenId(preferences.getInt("carrera.idCiudadano", -1));
            carrera.setAddress(preferences.getString("carrera.direccion", ""));
            carrera.setCitizenPhoto(preferences.getString("carrera.foto", ""));
            carrera.setCitizenName(preferences.getString("carrera.nombre", ""));
            carrera.setNotes(preferences.getString("carrera.observaciones", ""));
            // Coordinates round-trip through float and keep only about seven significant digits: a
            // latitude near 40 is held in steps of about 0.000004, so 40.4167754 comes back with
            // only about five correct decimals.
            carrera.setLatitude(Double.valueOf(preferences.getFloat("carrera.lat", -1)));
            carrera.setLongitude(Double.valueOf(preferences.getFloat("carrera.lng", -1)));
            carrera.setCitizenVotes(Double.valueOf(preferences.getFloat("carrera.puntuacion", -1)));
        }

        return carrera;
    }

    /**
     * Saves the current ride
     *
     * @param preferences The current application preferences
     * @param carrera     The ride to store
     */
    public static void saveCarrera(final SharedPreferences preferences, final Carrera carrera) {
        // Every key is written on every path, so no value from an earlier ride survives. Each null
        // field is stored as the same default that loadCarrera falls back to.
        final SharedPreferences.Editor edit = preferences.edit();

        if (carrera != null) {
            // A null ride id is stored as -1. loadCarrera will then return null for this ride even
            // though its other fields were written.
            if (carrera.getRideId() != null) {
                edit.putInt("carrera.idCarrera", carrera.getRideId());
            } else {
                edit.putInt("carrera.idCarrera", -1);
            }

            if (carrera.getCitizenId() != null) {
                edit.putInt("carrera.idCiudadano", carrera.getCitizenId());
            } else {
                edit.putInt("carrera.idCiudadano", -1);
            }

            if (carrera.getAddress() != null) {
                edit.putString("carrera.direccion", carrera.getAddress());
            } else {
                edit.putString("carrera.direccion", "");
            }

            if (carrera.getCitizenPhoto() != null) {
                edit.putString("carrera.foto", carrera.getCitizenPhoto());
            } else {
                edit.putString("carrera.foto", "");
            }

            if (carrera.getCitizenName() != null) {
                edit.putString("carrera.nombre", carrera.getCitizenName());
            } else {
                edit.putString("carrera.nombre", "");
            }

            if (carrera.getNotes() != null) {
                edit.putString("carrera.observaciones", carrera.getNotes());
            } else {
                edit.putString("carrera.observaciones", "");
            }

            if (carrera.getLatitude() != null) {
                edit.putFloat("carrera.lat", carrera.getLatitude().floatValue());
            } else {
                edit.putFloat("carrera.lat", -1);
            }

            if (carrera.getLongitude() != null) {
                edit.putFloat("carrera.lng", carrera.getLongitude().floatValue());
            } else {
                edit.putFloat("carrera.lng", -1);
            }

            if (carrera.getCitizenVotes() != null) {
                edit.putFloat("carrera.puntuacion", carrera.getCitizenVotes().floatValue());
            } else {
                edit.putFloat("carrera.puntuacion", -1);
            }
        } else {
            // A null ride resets every key to its default, which makes the next loadCarrera return
            // null.
            edit.putInt("carrera.idCarrera", -1);
            edit.putInt("carrera.idCiudadano", -1);
            edit.putString("carrera.direccion", "");
            edit.putString("carrera.foto", "");
            edit.putString("carrera.nombre", "");
            edit.putString("carrera.observaciones", "");
            edit.putFloat("carrera.lat", -1);
            edit.putFloat("carrera.lng", -1);
            edit.putFloat("carrera.puntuacion", -1);
        }

        // commit writes synchronously and blocks the calling thread until the write is done. Its
        // boolean result is not checked.
        edit.commit();
    }

    /**
     * Builds the server request params from the app status
     *
     * @param visible         Value sent as "visible"
     * @param visibleCompis   Value sent as "visiblecompis"
     * @param alarma          Value sent as "alarma"
     * @param currentLocation The current location of the taxi, or null
     * @param lastMapLocation The map location, or null
     * @param pais            The country, or null
     * @param ciudad          The city, or null
     * @param identificacion  The user id
     * @param token           The user auth token
     * @return A set of Base64-encoded parameter pairs
     */
    private List<NameValuePair> buildPositionParams(final String visible, final String visibleCompis, final String alarma, final Location currentLocation, final Location lastMapLocation, final String pais,
                                     final String ciudad, final String identificacion, final String token) {

        // The capacity of 2 is only a starting size; the list grows as the parameters below are
        // added.
        final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("tipousuario", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));

        // The map-centre pair is left out entirely when there is no map location, while the taxi's
        // own position below is always sent.
        if (lastMapLocation != null) {
            params.add(new BasicNameValuePair("lngmapa", Base64.encodeToString(String.valueOf(lastMapLocation.getLongitude()).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("latmapa", Base64.encodeToString(String.valueOf(lastMapLocation.getLatitude()).getBytes(), Base64.DEFAULT)));
        }

        if (currentLocation != null) {
            params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(currentLocation.getLongitude()).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(currentLocation.getLatitude()).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("velocidad", Base64.encodeToString(String.valueOf(currentLocation.getSpeed()).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("orientacion", Base64.encodeToString(String.valueOf(currentLocation.getBearing()).getBytes(), Base64.DEFAULT)));
        } else {
            params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(0.0F).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(0.0F).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("velocidad", Base64.encodeToString(String.valueOf(0.0F).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("orientacion", Base64.encodeToString(String.valueOf(0.0F).getBytes(), Base64.DEFAULT)));
        }

        // A missing country or city is sent as the encoded four-letter text "null" and is never
        // left out.
        if (pais != null) {
            params.add(new BasicNameValuePair("pais", Base64.encodeToString(pais.getBytes(), Base64.DEFAULT)));
        } else {
            params.add(new BasicNameValuePair("pais", Base64.encodeToString("null".getBytes(), Base64.DEFAULT)));
        }

        if (ciudad != null) {
            params.add(new BasicNameValuePair("ciudad", Base64.encodeToString(ciudad.getBytes(), Base64.DEFAULT)));
        } else {
            params.add(new BasicNameValuePair("ciudad", Base64.encodeToString("null".getBytes(), Base64.DEFAULT)));
        }

        // These five arguments must not be null, because getBytes on null throws. In sendPosition
        // that exception is caught and an empty string is returned.
        params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("token", Base64.encodeToString(token.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("visible", Base64.encodeToString(visible.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("visiblecompis", Base64.encodeToString(visibleCompis.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("alarma", Base64.encodeToString(alarma.getBytes(), Base64.DEFAULT)));
        // The "metros" value is read from the static field ConsultaPosicion.metros when this runs,
        // so a change to that field shows in the next request.
        params.add(new BasicNameValuePair("metros", Base64.encodeToString(String.valueOf(ConsultaPosicion.metros).getBytes(), Base64.DEFAULT)));
        // This is the only value sent as plain text; every other value is Base64 with
        // Base64.DEFAULT, which wraps at 76 characters and adds a trailing newline, and the form
        // entity percent-encodes that newline.
        params.add(new BasicNameValuePair("codificado", "true"));
        return params;
    }

    /**
     * Register the user in the server
     *
     * @param identificacion Login
     * @param pass           Password
     * @param ciudad         The user city
     * @param pais           The user country
     * @param longitud       The user current longitude
     * @param latitud        The user current latitude
     * @param mail           The user email
     * @return 1 on success; -1, -2 or -3 as answered by the server (-1 also when no user id came back);
     * -4 if an error happened without network; -5 otherwise
     */
    public int registerUser(final String identificacion, final String pass, final String ciudad, final String pais, final double longitud, final double latitud, final String mail) {
        // The password is masked in this log line.
        Log.d(TAG, "enviarCodigo(" + identificacion + ",***," + ciudad + "," + pais + "," + longitud + "," + latitud + "," + mail + ")");
        // Starts as success and is overwritten only on a failure path, so 1 comes back only when
        // an id was stored.
        int result = 1;
        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost("https://backend.example/setUsuario.php");

        try {
            // Every argument is encoded here with getBytes, so a null pais, ciudad, identificacion
            // or pass throws. That exception goes to the generic catch and gives -4 or -5.
            final List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            params.add(new BasicNameValuePair("tipousuario", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("pais", Base64.encodeToString(pais.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("ciudad", Base64.encodeToString(ciudad.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(longitud).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(latitud).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("mail", Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("pass", Base64.encodeToString(pass.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("codificado", "true"));

            httpPost.setEntity(new UrlEncodedFormEntity(params));

            // The body is read line by line and joined with no separators; that is enough for a
            // JSON reply on one logical line.
            final HttpResponse response = client.execute(httpPost);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }

            // the response carries the credentials, so only its size is logged
            Log.i(TAG, "respuesta " + responseBody.length());
            final JSONObject json = new JSONObject(responseBody.toString());
            // getString throws JSONException when "respuesta" is missing or the body is not JSON,
            // and that leads to the -4/-5 branch.
            final String status = json.getString("respuesta");

            if ("OK".equals(status)) {
                // Each field is Base64-decoded. A missing field makes getString throw, so
                // credentials are stored only when all five fields are present.
                final String idUsuario = new String(Base64.decode(json.getString("idusuario"), Base64.DEFAULT));
                final String token = new String(Base64.decode(json.getString("token"), Base64.DEFAULT));
                final String mosquitto = new String(Base64.decode(json.getString("mosquitto"), Base64.DEFAULT));
                final String foto = new String(Base64.decode(json.getString("foto"), Base64.DEFAULT));
                final String nombre = new String(Base64.decode(json.getString("nombre"), Base64.DEFAULT));

                Log.i(TAG, "nombre " + nombre);

                // new String never returns null, so this check in fact rejects only an empty id or
                // the literal text "null". Either one gives -1.
                if (idUsuario != null && !idUsuario.equals("") && !idUsuario.equals("null")) {
                    // The order open, clear, save, close matters: clear removes any earlier stored
                    // credentials so only the newly registered user remains, and close releases
                    // the store.
                    final CredentialsLoader credentialsLoader = new CredentialsLoader(this.context);
                    credentialsLoader.open();
                    credentialsLoader.clear();
                    credentialsLoader.saveCredentials(idUsuario, mail, identificacion, pass, token, mosquitto, foto, nombre);
                    credentialsLoader.close();
                } else {
                    result = -1;
                }
            } else if ("-1".equals(status)) {
                result = -1;
            } else if ("-2".equals(status)) {
                result = -2;
            } else if ("-3".equals(status)) {
                result = -3;
            } else {
                result = -5;
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "error obteniendo info" + e.getLocalizedMessage());

            result = -4;

            if (this.isNetworkAvailable()) {
                result = -5;
            }
        } catch (Exception e) {
            Log.e(TAG, "error obteniendo info " + e.getLocalizedMessage());

            result = -4;

            if (this.isNetworkAvailable()) {
                result = -5;
            }
        } finally {
            // The shutdown runs on success and failure alike, so a client is never left holding
            // connections.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * The place's name in a reverse geocoded address: its city or, outside cities, its town or village
     *
     * @param address  The "address" object of the geocoder's answer
     * @param fallback What to return when it names none of them
     * @return The place's name
     */
    public static String placeName(final JSONObject address, final String fallback) {
        // The fallbacks nest from the inside out: city wins, then town, then village, then the
        // fallback. For {"town":"A","village":"B"} the result is "A".
        return address.optString("city", address.optString("town", address.optString("village", fallback)));
    }

    /**
     * Reverse geocodes the specified coordinates to an address
     *
     * @param latitude  Query latitude
     * @param longitude Query longitude
     * @return The address object with labels filled
     */
    public StringBundle reverseGeocode(final double latitude, final double longitude) {
        // Returned as it is on any failure, so callers get an empty bundle instead of an
        // exception.
        final StringBundle result = new StringBundle();
        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        // Query for the public Nominatim reverse endpoint; addressdetails=1 makes the reply carry
        // the "address" object that is read below.
        final StringBuilder url = new StringBuilder("https://nominatim.openstreetmap.org/reverse?");
        url.append("format=json");
        url.append("&zoom=18");
        url.append("&addressdetails=1");
        url.append("&lon=").append(String.valueOf(longitude));
        url.append("&email=contact@backend.example");
        url.append("&lat=").append(String.valueOf(latitude));

        final HttpGet request = new HttpGet(url.toString());

        try {
            Log.i(TAG, "lanzamos request nominatim" + request.getURI());
            final HttpResponse response = client.execute(request);
            Log.i(TAG, "recibimos response " + response);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }

            Log.i(TAG, "recibimos respuesta " + responseBody);
            final JSONObject json = new JSONObject(responseBody.toString());

            if (json != null) {
                if (!json.equals("")) {
                    if (!json.equals("null")) {
                        // getJSONObject throws when the reply has no "address" object. The outer
                        // catch then logs the error and the bundle stays empty.
                        final JSONObject jsonAddress = json.getJSONObject("address");
                        String road = "";
                        String houseNumber = "";

                        // Road and house number are each optional. A missing one is logged and
                        // left as "".
                        try {
                            road = jsonAddress.getString("road");
                        } catch (Exception e) {
                            Log.e(TAG, "error obteniendo la calle");
                        }

                        try {
                            houseNumber = jsonAddress.getString("house_number");
                        } catch (Exception e) {
                            Log.e(TAG, "error obteniendo el numero");
                        }

                        // For road "Main St" and number "5" this gives "Main St, 5". With only one
                        // part present it gives that part alone, and with neither it gives "".
                        if (road.length() > 0 && houseNumber.length() > 0) {
                            result.setText(road + ", " + houseNumber);
                        } else {
                            result.setText(road + houseNumber);
                        }

                        // The text and label are set before getString("country") runs. If the
                        // country is missing, that call throws and the bundle keeps its text and
                        // label with no detail.
                        result.setLabel(placeName(jsonAddress, ""));
                        result.setDetail(jsonAddress.getString("country"));
                    }
                }
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "error obteniendo direccion", e);
        } catch (Exception e) {
            Log.e(TAG, "error obteniendo direccion", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Sends a ride action to the backend server
     *
     * @param carrera        The ride being operated on
     * @param action         The operation to perform
     * @param identificacion The user login
     * @param token          The user auth token
     * @param longitud       The user current longitude
     * @param latitud        The user current latitude
     * @param address        The user address
     * @return The "respuesta" field of the server answer, or "-1" if it can't be parsed
     */
    public String sendCarreraAction(final Carrera carrera, final String action, final String identificacion, final String token, final double longitud, final double latitud,
                                    final String address) {
        // The log handles a null ride with -1, but the id_carrera line below dereferences carrera.
        // A null ride therefore throws there, the throw is caught, and "-1" is returned.
        Log.d(TAG,
                "carreraTaxista(" + (carrera != null ? carrera.getRideId() : -1) + ", " + action + ", " + identificacion + ", ***, " + longitud + ", " + latitud + ", " + address
                        + ")");

        // Returned when the body is empty or has no parsable "respuesta", which includes every
        // network failure.
        String result = "-1";

        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost("https://backend.example/carreraTaxista.php");

        try {
            final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("accion", Base64.encodeToString(action.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("token", Base64.encodeToString(token.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("id_carrera", Base64.encodeToString(carrera.getRideId().toString().getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("codificado", "true"));

            // Position, address and the sis_operativo flag are sent only for "aceptar". address
            // must not be null for that action, or the encoding throws.
            if ("aceptar".equals(action)) {
                params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(longitud).getBytes(), Base64.DEFAULT)));
                params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(latitud).getBytes(), Base64.DEFAULT)));
                params.add(new BasicNameValuePair("direccion", Base64.encodeToString(address.getBytes(), Base64.DEFAULT)));
                params.add(new BasicNameValuePair("sis_operativo", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(params));

            Log.i(TAG, "params " + params.size());
            Log.i(TAG, "lanzamos request " + httpPost.getURI());
            final HttpResponse response = client.execute(httpPost);
            Log.i(ConsultaPosicion.class.getName(), "recibimos response " + response);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }
        } catch (ClientProtocolException e) {
            Log.e(ConsultaPosicion.class.getName(), "error obteniendo info", e);
        } catch (Exception e) {
            Log.e(ConsultaPosicion.class.getName(), "error obteniendo info", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        Log.d(ConsultaPosicion.class.getName(), "respuesta LocatePhone:" + responseBody.toString());

        // Parsing happens after the finally block so that network failures pass through here too.
        // An empty body throws JSONException, which leaves the result at "-1".
        try {
            Log.d(TAG, "carrera recibida" + responseBody);

            final JSONObject carreraJSON = new JSONObject(responseBody.toString());
            // The status is returned as raw text for the caller to interpret.
            result = carreraJSON.getString("respuesta");
        } catch (JSONException e) {
            Log.e(TAG, "Error", e);
        }

        return result;
    }

    /**
     * Operates a ride in the server
     *
     * @param accion         The operation to execute
     * @param precio         The price to add to the ride
     * @param puntuacion     The score of the user
     * @param longitud       The current longitude of the user
     * @param latitud        The current latitude of the user
     * @param address        The address of the ride
     * @param idCarrera      The id of the ride
     * @param identificacion The user login
     * @param token          The user authentication token
     * @return The new ride id when creating, "0" for other successful operations, "-2" on error
     */
    public String operateCarrera(final String accion, final Double precio, final Float puntuacion, final double longitud, final double latitud, final String address, final String idCarrera,
                                 final String identificacion, final String token) {
        // The token is masked in this log line.
        Log.d(TAG, "operacionCarrera(" + accion + "," + precio + "," + puntuacion + "," + longitud + "," + latitud + "," + address + "," + idCarrera + "," + identificacion + ",***)");
        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost("https://backend.example/carreraTaxista.php");

        try {
            final List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            params.add(new BasicNameValuePair("accion", Base64.encodeToString(accion.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(longitud).getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(latitud).getBytes(), Base64.DEFAULT)));
            // The address is sent for every action, so it must not be null here. A null makes
            // getBytes throw, and the method returns "-2".
            params.add(new BasicNameValuePair("direccion", Base64.encodeToString(address.getBytes(), Base64.DEFAULT)));

            // A null price is sent as "-1" and a null score as "2.5", so the server always gets
            // both fields.
            if (precio != null) {
                params.add(new BasicNameValuePair("precio", Base64.encodeToString(String.valueOf(precio).getBytes(), Base64.DEFAULT)));
            } else {
                params.add(new BasicNameValuePair("precio", Base64.encodeToString("-1".getBytes(), Base64.DEFAULT)));
            }

            if (puntuacion != null) {
                params.add(new BasicNameValuePair("puntuacion", Base64.encodeToString(String.valueOf(puntuacion).getBytes(), Base64.DEFAULT)));
            } else {
                params.add(new BasicNameValuePair("puntuacion", Base64.encodeToString("2.5".getBytes(), Base64.DEFAULT)));
            }

            // id_carrera is left out when it is null, which lets a "crear" request go without a
            // ride id.
            if (idCarrera != null) {
                params.add(new BasicNameValuePair("id_carrera", Base64.encodeToString(idCarrera.getBytes(), Base64.DEFAULT)));
            }

            // Only "crear" adds tipo_carrera and sis_operativo, both as "1".
            if ("crear".equals(accion)) {
                params.add(new BasicNameValuePair("tipo_carrera", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
                params.add(new BasicNameValuePair("sis_operativo", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
            }

            params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("token", Base64.encodeToString(token.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("codificado", "true"));

            Log.i(TAG, "params " + params.size());
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            final HttpResponse response = client.execute(httpPost);
            Log.i(TAG, "recibimos response " + response);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }

            Log.i(TAG, "respuesta " + responseBody);
            final JSONObject json = new JSONObject(responseBody.toString());
            final String status = json.getString("respuesta");

            // With "OK", "crear" returns the decoded new ride id and any other action returns "0".
            // Any other status returns "-2". The finally block still shuts the client down after
            // each return.
            if ("OK".equals(status)) {
                if ("crear".equals(accion)) {
                    return new String(Base64.decode(json.getString("idcarrera"), Base64.DEFAULT));
                }

                return "0";
            }
            Log.e(TAG, "error en la respuesta " + responseBody.toString());

            return "-2";
        } catch (Exception e) {
            Log.e(TAG, "excepcion en la respuesta ", e);

            return "-2";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Obtains the data of the specified user
     *
     * @param mail  The user identification
     * @param token The user auth token
     * @return The response (if any) or -2 if error
     */
    public String getUsuario(final String mail, final String token) {
        // The value named mail is sent as "identificacion".
        Log.d(TAG, "obtenerUsuario(" + mail + ",***)");

        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost("https://backend.example/obtenerUsuario.php");

        try {
            final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(mail.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("token", Base64.encodeToString(token.getBytes(), Base64.DEFAULT)));
            params.add(new BasicNameValuePair("codificado", "true"));

            Log.i(TAG, "params " + params.size());
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            final HttpResponse response = client.execute(httpPost);
            Log.i(TAG, "recibimos response " + response);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }

            Log.i(TAG, "respuesta " + responseBody);
            final JSONObject json = new JSONObject(responseBody.toString());
            final String status = json.getString("respuesta");

            // On "OK" the whole raw body comes back, not one field, so callers must parse it
            // again. Any other status, or any exception, gives "-2".
            if ("OK".equals(status)) {
                return responseBody.toString();
            }

            Log.e(TAG, "error en la respuesta obtenerusuario" + responseBody.toString());

            return "-2";
        } catch (Exception e) {
            Log.e(TAG, "excepcion en la respuesta obtenerusuario", e);

            return "-2";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends the app state to the server
     *
     * @param visible         Value sent as "visible"
     * @param visibleFriends  Value sent as "visiblecompis"
     * @param onGoingRide     Value sent as "alarma"
     * @param currentLocation The current location of the taxi, or null
     * @param currentCenter   The map location, or null
     * @param currentCountry  The current country, or null
     * @param currentLocality The current city, or null
     * @param login           The user id
     * @param token           The user auth token
     * @return The server response, if any
     */
    public String sendPosition(final String visible, final String visibleFriends, final String onGoingRide, final Location currentLocation, final Location currentCenter,
                               final String currentCountry, final String currentLocality, final String login, final String token) {
        // The log leaves out the map centre and masks the token.
        Log.d(TAG,
                "enviarPosicion(" + visible + "," + visibleFriends + "," + onGoingRide + "," + currentLocation + "," + currentCountry + "," + currentLocality + "," + login + ", ***)");

        final StringBuilder responseBody = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost("https://backend.example/setPosicion.php");

        try {
            // The parameters are built inside the try so that a throw from a null argument is
            // caught like any network error.
            final List<NameValuePair> params = this.buildPositionParams(visible, visibleFriends, onGoingRide, currentLocation, currentCenter, currentCountry, currentLocality, login, token);

            httpPost.setEntity(new UrlEncodedFormEntity(params));

            final HttpResponse response = client.execute(httpPost);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;

            while ((line = reader.readLine()) != null) {
                responseBody.append(line);
            }
        } catch (ClientProtocolException e) {
            Log.e(ConsultaPosicion.class.getName(), "error obteniendo info", e);
        } catch (Exception e) {
            Log.e(ConsultaPosicion.class.getName(), "error obteniendo info", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return responseBody.toString();
    }

    /**
     * Check whether or not the network is at disposal.
     *
     * @return True if the network is available
     */
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, so the null check is
        // required. A network that is still connecting also counts as available, and registerUser
        // uses this answer to choose between -4 and -5.
        final ConnectivityManager conManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = conManager.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
