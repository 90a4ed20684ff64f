/*
 * Runs the start-up screen: it checks connectivity and GPS/WiFi state, waits for a location fix,
 * reverse-geocodes it into a city and country, and then either sends the user to code entry or
 * registers the stored user with the server before opening the taxi screen. onResume resets the
 * readiness flags, starts the shared LocationTracker and calls empezarApp, which either starts
 * InicioLocationRunnable or shows a progress dialog until onLocationUpdate fires. buscarDireccion
 * and registrarUsuario do blocking HTTP and run off the UI thread; their outcome is kept in
 * registrado and errorRed, which iniciarApp reads. The shared preferences "mis_prefs" hold the
 * one-time notice flags and the detected city and country.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;
import com.syrelio.localize.pro.data.LocationTracker;
import com.syrelio.localize.pro.data.PositionListener;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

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
import org.json.JSONObject;

public class InicioActivity extends Activity  implements PositionListener{

	/**
	 * Holds the single alert dialog for this screen; every dialog path checks it for null first,
	 * and nothing here sets it back to null, so once one dialog has been shown no later error
	 * opens another.
	 */
	private AlertDialog d = null;

	/**
	 * These three flags gate empezarApp and iniciarApp; onResume sets them all to true, and the
	 * disabled callbacks clear them only while a first-time notice is pending.
	 */
	boolean gpsActivo = true;
	boolean internetActivo = true;
	boolean wifiActivo = true;

	/**
	 * Set only by procesarResultado when the server returns 1; iniciarApp opens the taxi screen
	 * only if this is true and errorRed is false.
	 */
	private boolean registrado = false;
	/**
	 * Set when the reverse-geocoding request fails.
	 */
	private boolean errorRed = false;
	/**
	 * Non-null only while the screen is waiting for a first fix; onLocationUpdate uses this to act
	 * on one update only.
	 */
	private ProgressDialog progreso = null;

    LocationTracker localizador;
    private UserProfile usuario;

    SharedPreferences preferencias;

	/**
	 * Each handler receives a message with arg1 = 1 the first time its matching service is found
	 * disabled.
	 */
	private final Handler gpsHandler = new InicioGpsHandler(this);
	private final Handler internetHandler = new InicioInternetHandler(this);
	private final Handler wifiHandler = new InicioWifiHandler(this);


	/**
	 * Reverse-geocodes the coordinates, saves the city and country, then chooses between code
	 * entry and registration; it blocks on the network, so it must not run on the UI thread.
	 */
	final void buscarDireccion(double lat, double lng) {
		StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        // The query puts longitude before latitude; both are formatted with String.valueOf, so
        // each is sent as the plain decimal form of the double.
        String url = "https://nominatim.openstreetmap.org/reverse?format=json&zoom=10&addressdetails=1&lon=" + String.valueOf(lng) + "&email=info@taxi.example&lat=" + String.valueOf(lat);
        HttpGet get = new HttpGet(url);
        try{
            Log.i("InicioActivity", "lanzamos request nominatim" + String.valueOf(get.getURI()));
            // "NADA" is the default kept for both values if the response has no usable address.
            String ciudad = "NADA";
            String pais = "NADA";
            HttpResponse response = client.execute(get);
            Log.i("InicioActivity", "recibimos response " + response);
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = null;
            while ((line = reader.readLine()) != null){
                builder.append(line);
            }
            Log.i("InicioActivity", "recibimos respuesta " + builder);
            JSONObject json = new JSONObject(builder.toString());
            // If the response has no "address" object, getJSONObject throws and the catch below
            // sets errorRed, so nothing is saved and no registration is tried.
            if (json != null && !json.equals("") && !json.equals("null")){
                JSONObject address = json
                        .getJSONObject("address");
                // The current default is passed to placeName along with the address.
                ciudad = TaxiServerClient.placeName(address, ciudad);
                pais = address.getString("country");
                preferencias = getSharedPreferences("mis_prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("ciudad", ciudad);
                editor.putString("pais", pais);
                editor.commit();
            }

            // usuarioCargado also fills usuario, which the registration call below depends on.
            if (!usuarioCargado()){
                abrirIntroducirCodigo(pais, ciudad, lng, lat);
                return;
            }
            // The profile's first surname is sent as identificacion, the second surname as pass,
            // and the first name as nombre.
            registrarUsuario(usuario.getLastName1(), usuario.getLastName2(), ciudad, pais, lng, lat, usuario.getFirstName());        

        } catch (ClientProtocolException e) {
        	errorRed = true;
            Log.e("InicioActivity", "error obteniendo direccion", e);
        }  catch (Exception e) {
        	errorRed = true;
            Log.e("InicioActivity", "error obteniendo direccion", e);
        } finally {
            // Runs on every path, including the early return to code entry, so the client's
            // connections are always released.
            client.getConnectionManager().shutdown();
        }
	}

	/**
	 * Marca el registro como correcto o trata el error en el hilo de la interfaz
	 */
    private void procesarResultado(int res, String pais, String ciudad, double lng, double lat) {
    	// Result codes: 1 saved, -1 no account, -2 expired, -3 not validated, -4 no connection, -5
    	// any other failure.
    	if (res == 1){
    		registrado = true;
    	} else {
    		// Failures are handed to InicioSaveRunnable on the UI thread, because this method runs
    		// on the network thread.
    		runOnUiThread(new Thread(
    				new InicioSaveRunnable(this, res, pais, ciudad, lng, lat)));
    	}
    }

    /**
     * Posts the user's data to the server, stores the returned credentials on success, and always
     * finishes by passing a result code to procesarResultado.
     */
    private void registrarUsuario(String identificacion,String pass,String ciudad,String pais,
    		double lng,double lat, String nombre) {
    	StringBuilder builder = new StringBuilder();
    	HttpClient client = new DefaultHttpClient();
    	HttpPost post = new HttpPost("https://taxi.example/setUsuario.php");
    	// Stays 0 only if no branch below sets it; procesarResultado treats any value other than 1
    	// as a failure.
    	int res = 0;
    	try {
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		// Every value except "codificado" is Base64-encoded with the DEFAULT flags; the
    		// identifier is sent both as "identificacion" and as "mail".
    		nameValuePairs.add(new BasicNameValuePair("tipousuario", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("pais", Base64.encodeToString(pais.getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("ciudad", Base64.encodeToString(ciudad.getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(lng).getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("lat",Base64.encodeToString(String.valueOf(lat).getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("identificacion",Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("mail",Base64.encodeToString(identificacion.getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("pass",Base64.encodeToString(pass.getBytes(), Base64.DEFAULT)));
    		nameValuePairs.add(new BasicNameValuePair("codificado", "true"));

    		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		HttpResponse response = client.execute(post);
    		BufferedReader reader =
    				new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    		String line = null;
    		while ((line = reader.readLine()) != null){
    			builder.append(line);
    		}
    		// the response carries the credentials, so only its size is logged
    		Log.i("InicioActivity", "respuesta " + builder.length());
    		JSONObject json = new JSONObject(builder.toString());
    		// A "respuesta" of "OK" means success; "-1", "-2" and "-3" map to the same codes, and
    		// any other text maps to -5, so for example "-7" becomes -5.
    		String codResp = json.getString("respuesta");
    		if (!"OK".equals(codResp)){
				if ("-1".equals(codResp)){
					res = -1;
				} else if ("-2".equals(codResp)){
					res = -2;
				} else if ("-3".equals(codResp)){
					res = -3;
				} else {
					res = -5;
				}
    		} else {
				// Any missing key throws JSONException, which the generic catch turns into -5 when
				// a network is up, or -4 when none is.
				String idusuario = new String(Base64.decode(json.getString("idusuario"), Base64.DEFAULT));
				String token = new String(Base64.decode(json.getString("token"), Base64.DEFAULT));
				String mosquitto = new String(Base64.decode(json.getString("mosquitto"), Base64.DEFAULT));
				String foto = new String(Base64.decode(json.getString("foto"), Base64.DEFAULT));
				String nombreCompleto = new String(Base64.decode(json.getString("nombre"), Base64.DEFAULT));
				Log.i("InicioActivity", "nombre " + nombreCompleto);
				Log.i("InicioActivity", "token recibido");
    			// An "OK" reply whose decoded idusuario is empty or the text "null" is treated as
    			// no account (-1).
    			if (idusuario != null && !idusuario.equals("") && !idusuario.equals("null")){
    				CredentialsLoader cl = new CredentialsLoader(this);
    				cl.open();
    				// Existing credentials are cleared before saving, so only one stored user
    				// remains.
    				cl.clear();
    				cl.saveCredentials(idusuario, nombre, identificacion, pass, token, mosquitto, foto, nombreCompleto);
    				cl.close();
    				res = 1;
    			} else {
    				res = -1; // no hay cuenta
    			}
    		}
    	} catch (ClientProtocolException e) {
    		Log.e("InicioActivity", "error obteniendo info" + e.getLocalizedMessage());
			// A failure with an active network counts as an application error (-5); with no active
			// network it counts as a connection error (-4).
			res = hayConexion() ? -5 : -4;
		} catch (Exception e) {
    		Log.e("InicioActivity", "error obteniendo info " + e.getLocalizedMessage());
			res = hayConexion() ? -5 : -4;
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
		procesarResultado(res, pais, ciudad, lng, lat);
    }

	/**
	 * Shows the dialog that matches a failure code; -1 lets InicioDialogListener receive the
	 * location details, and -5 offers a button handled by InicioFinishListener.
	 */
	final void mostrarDialogoError(int res, String pais, String ciudad, double lng, double lat){
		if (res == -1){ //no hay registro
			if (d == null){
				Log.d("InicioActivity", "ad!=null -1");
			    d = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.validacion))
					.setMessage(getString(R.string.codigoNoValido))
					.setPositiveButton(getString(R.string.aceptar), new InicioDialogListener(this, pais,ciudad,lng, lat))
					.show();
			}
		} else if (res == -2){ //ha caducado
			// The expiry message is followed by a linkified web string; LinkMovementMethod makes
			// that link clickable inside the dialog view.
			TextView das = new TextView (this);
		    SpannableString das2=new SpannableString("      " + getString(R.string.web) + "\n");
		    Linkify.addLinks(das2, Linkify.WEB_URLS);
		    das.setText(TextUtils.concat(new SpannableString(getString(R.string.codigoCaducado) +" "), das2));
		    das.setMovementMethod (LinkMovementMethod.getInstance());
			if (d == null){
				Log.d("InicioActivity", "ad!=null -2");
			    d = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.validacion))
				.setView(das)
				.show();
			}
		} else if (res == -3){ //aun no validado
			TextView das = new TextView (this);
		    SpannableString das2=new SpannableString("      " + getString(R.string.correoLocalize) + "\n");
		    Linkify.addLinks(das2, Linkify.EMAIL_ADDRESSES);
		    das.setText(TextUtils.concat(new SpannableString(getString(R.string.codigoNoValidado)+" "), das2));
		    das.setMovementMethod (LinkMovementMethod.getInstance());
			if (d == null){
				Log.d("InicioActivity", "ad!=null -3");
			    d = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.validacion))
				.setView(das)
				.show();
			}
		} else if (res == -4){ //no hay conexion
			// The no-connection dialog has no buttons; it can only be cancelled.
			if (d == null){
				Log.d("InicioActivity", "ad!=null -4");
				d = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.falloConexion))
					.setMessage(getString(R.string.conexionInternet) + "\n")
					.show();
			}
		} else if (res == -5){ //error en la app
			// The application-error dialog shows an email string that Linkify makes clickable.
			TextView das = new TextView (this);
		    SpannableString das2=new SpannableString("      " + getString(R.string.correoLocalize) + "\n");
		    Linkify.addLinks(das2, Linkify.EMAIL_ADDRESSES);
		    das.setText(TextUtils.concat(new SpannableString(getString(R.string.falloError) + "\n"), das2));
		    das.setMovementMethod (LinkMovementMethod.getInstance());
			if (d == null){
				Log.d("InicioActivity", "ad!=null -5");
			    d = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.errorApp))
				.setView(das)
				.setPositiveButton(getString(R.string.salir), new InicioFinishListener(this))
				.show();
			}

		}
	}


	/**
	 * Notifies the user about missing internet only once per onCreate; after that the flag is put
	 * back to true so that start-up can continue.
	 */
	private void noHayInternet() {
		Log.i("InicioActivity", "Nohay internet");
	    internetActivo = false;
	    // "verInternet" is reset to true in onCreate and set to false here, so it limits the
	    // notice to one per creation of the screen.
	    if (preferencias.getBoolean("verInternet", true)) {
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("verInternet", false);
			editor.commit();
			Message internetMsg = internetHandler.obtainMessage();
			internetMsg.arg1 = 1;
			internetHandler.sendMessage(internetMsg);
	    } else {
			internetActivo = true;
	    }
	}

	/**
	 * Reports true while the active network is connected or connecting; with no active network it
	 * returns false.
	 */
	private boolean hayConexion(){
		ConnectivityManager cnnm =
				(ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cnnm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();	
	}

	/**
	 * Loads the stored profile into usuario and reports whether the first name and both surnames
	 * are all present.
	 */
	private boolean usuarioCargado() {
		CredentialsLoader cl = new CredentialsLoader(this);
		cl.open();
		usuario = cl.loadUserProfile();
		cl.close();
		boolean existe = true;
		if (usuario == null || usuario.getFirstName() == null ||
				usuario.getLastName1() == null || usuario.getLastName2() == null){
			
			existe = false;
		}
		return existe;
	}

    /**
     * Same one-time pattern as noHayInternet: the first call clears gpsActivo and sends a message,
     * and later calls set it back to true.
     */
    @Override
    public void onGpsDisabled(){
    	gpsActivo = false;
		Log.i("InicioActivity", "gps false");
    	if (preferencias.getBoolean("verGPS", true)){
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("verGPS",false);
			editor.commit();
			Message gpsMsg = gpsHandler.obtainMessage();
			gpsMsg.arg1 = 1;
			gpsHandler.sendMessage(gpsMsg);
			Log.i("InicioActivity", "verGPS false");
     	} else {
    		gpsActivo = true;
    	}

    }

	@Override
	public void onLocationUpdate(Location location) {
		// Acts only while the progress dialog from empezarApp is showing, and clears it, so later
		// fixes start no further threads.
		if (progreso != null){// solo si se estaba esperando la localizacion
			new Thread(new InicioLocationChangedRunnable(this, location)).start();
			progreso.dismiss();
			progreso = null;
		}
	}

	/**
	 * Passes the detected place and coordinates to IntroducirCodigo and closes this screen.
	 */
	public void abrirIntroducirCodigo(String pais, String ciudad, double lng, double lat){
		Intent intro = new Intent(this, IntroducirCodigo.class);
		intro.putExtra("com.syrelio.localize.pro.PAIS", pais);
		intro.putExtra("com.syrelio.localize.pro.CIUDAD", ciudad);
		intro.putExtra("com.syrelio.localize.pro.LNG", lng);
		intro.putExtra("com.syrelio.localize.pro.LAT", lat);
		startActivity(intro);
		finish();
	}

	@Override
	public void onWifiDisabled(){
		// Same one-time pattern for WiFi, using the "verWifi" preference.
		wifiActivo = false;
    	if (preferencias.getBoolean("verWifi", true)){
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("verWifi",false);
			editor.commit();
			Message wifiMsg = wifiHandler.obtainMessage();
			wifiMsg.arg1 = 1;
			wifiHandler.sendMessage(wifiMsg);
     	}else {
    		wifiActivo = true;
    	}
	}
	
	/**
	 * Proceeds only when all three services count as active; a known last location starts the
	 * lookup at once, and otherwise a single progress dialog waits for onLocationUpdate.
	 */
	public void empezarApp(){
		Log.i("InicioActivity", "empezarApp " + gpsActivo + " "  + internetActivo + " " + wifiActivo);
		if (gpsActivo && internetActivo && wifiActivo){
           Location loca = localizador.getLastLocation();
 			if (loca != null) {
 				Log.i("InicioActivity", "hay loc");
                	new Thread(new InicioLocationRunnable(this)).start();
			} else {
				if (progreso == null){
					progreso = ProgressDialog.show(this, getString(R.string.localizacion), getString(R.string.obtener_localizacion));
				}
 				Log.i("InicioActivity", "NO hay loc");
 			}
 		}
		Log.i("InicioActivity", "acabamos empezarAPp");
	}

	/**
	 * Opens the taxi screen after a successful registration with no network error; any other state
	 * shows a dialog that cannot be cancelled, handled by InicioExitListener.
	 */
	public void iniciarApp(){
		Log.d("InicioActivity", "iniciarApp " + registrado + " " + errorRed);
		if (registrado && !errorRed){
			// If one of the flags is false, this does nothing and the screen stays open.
			if (gpsActivo && internetActivo && wifiActivo){
				abrirTaxi();
				Log.d("InicioActivity", "finish");
				finish();
			}
		} else if (d == null){
			Log.d("InicioActivity", "ad!=null iniciarAPP");
		    d = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.falloConexionServidor))
			.setMessage(getString(R.string.conexionInternetFallida)+ "\n")
			.setPositiveButton(getString(R.string.aceptar), new InicioExitListener(this))
			.show();
		}
      }
	   
   /**
    * Starts TaxiActivity and closes this screen.
    */
   public void abrirTaxi(){
	   Intent intent = new Intent(this, TaxiActivity.class);
	   startActivity(intent);
	   finish();
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);     
	    setContentView(R.layout.inicio);
	    // Resets the one-time notice flags and the "carrera" value to -1 each time the screen is
	    // created.
	    preferencias = this.getSharedPreferences("mis_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putBoolean("verGPS",true);
		editor.putBoolean("verWifi",true);
		editor.putBoolean("verInternet",true);
		editor.putInt("carrera", -1);
		editor.commit();
		// Also saves a null carrera through TaxiServerClient and empties the shared
		// pending-carreras list, so no state from an earlier run is carried forward.
		TaxiServerClient.saveCarrera(preferencias, null);
	    ConsultaPosicion.carrerasPendientes = new ArrayList<>();
	}//onCreate

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The tracker is stopped in onPause, onStop and onDestroy; the isRunning check makes
		// repeated calls harmless.
		if (localizador != null && localizador.isRunning()){
			localizador.stop(false);
		}
	}
	
    @Override
    public void onPause(){
		super.onPause();
    	if (localizador != null && localizador.isRunning()){
			localizador.stop(false);  
    	}
    }//onPause
    
   @Override
    public void onResume(){
	   Log.d("InicioActivity", "onResume");
		// The flags are reset before the checks below, so a service that was off on an earlier
		// visit can still count as on.
		wifiActivo = true;
		gpsActivo = true;
		internetActivo = true;
    	super.onResume();
		// The tracker is obtained and started again here because onPause stopped it.
		localizador = LocationTracker.getInstance(this, null);
		if (!localizador.isRunning()){
			localizador.start();
		}
		// With no active network, internetActivo ends up false only the first time, when the
		// notice is sent.
		if (!hayConexion()){
			internetActivo = false;
			Log.i("InicioActivity", "No hay int");
			noHayInternet();
		}
		Log.i("InicioActivity", "desde onResume");
    	empezarApp();
    }
	
    @Override
    public void onStop(){
    	super.onStop();
   	 	if (localizador != null && localizador.isRunning()){
   	 		localizador.stop(false);
   	 	}
    }
}
