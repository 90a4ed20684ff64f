/*
 * Drives the main taxi map screen. It takes the device location from LocationTracker and a compass
 * heading from the accelerometer and magnetometer, keeps the ConsultaPosicion service started and
 * bound, and draws on a Google Map the driver, pending carreras, the active route and nearby
 * positions decoded from server JSON. Position JSON enters through refreshMap, which fills the
 * shared positions list with parsePositions and then calls updateMapMarkers, which clears and
 * repaints the whole map each time. Much of the state lives in static fields of ConsultaPosicion
 * (estadoInicial, estadoActual, estadoAlarma, estadoConexion, defaultInterval), which the
 * lifecycle callbacks read and write in turn. Validation errors from the server arrive as a single
 * sentinel position and shut tracking down through handleValidationResult.
 */
package com.syrelio.localize.pro.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.AppState;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.CarreraListener;
import com.syrelio.localize.pro.data.LocationTracker;
import com.syrelio.localize.pro.data.MapPoint;
import com.syrelio.localize.pro.data.MarkerManager;
import com.syrelio.localize.pro.data.MenuAdapter;
import com.syrelio.localize.pro.data.PositionListener;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * One instance serves as the compass sensor listener, the SOS slider's touch listener, the
 * location callback through PositionListener and the carrera callback through CarreraListener, so
 * all of these share the fields below.
 */
public class TaxiActivity extends NavigationDrawerActivity implements SensorEventListener, View.OnTouchListener, PositionListener,
		CarreraListener {

	// logging tag name
	private static final String TAG = "TaxiActivity";

	/**
	 * Latest fix, static so later instances see it. It is seeded from LocationTracker's last
	 * location or set in onLocationUpdate, and read by the map, route and intent methods, several
	 * of which assume it is non-null.
	 */
	public static Location currentLocation;

	public static Location lastKnownLocation;

	/**
	 * Milliseconds, always derived as defaultInterval / 2 + 1, so the default refresco of 5000
	 * gives 2501. A value above 5000 makes the SOS toast long instead of short.
	 */
	public static int refreshInterval = 3000;

	// mapa android Google
	static GoogleMap map = null;

	/**
	 * Singleton obtained in startLocationTracking. Pause, stop, destroy and validation failures
	 * call stop(false) on it, but only while it reports running.
	 */
	private LocationTracker locationProvider;

	// variables para la orientacion de la camara del mapa
	private float[] gravityValues,

	geomagneticValues;

	// zoom mapa
	float zoom = 16;

	/**
	 * Both receivers are registered in onCreate, then unregistered and set to null in onPause.
	 * onResume re-creates them only when they are null, so each resume registers exactly one of
	 * each.
	 */
	private MessageReceiver messageReceiver;

	private PositionsReceiver positionReceiver;

	/**
	 * Raw list of MarkerManager objects. At the start of every redraw, updateMapMarkers clears
	 * each one and drops the list; drawing an SOS position creates an empty list again.
	 */
	ArrayList routeOverlays;

	/**
	 * defaultPrefs holds the show-once GPS and Wi-Fi flags. carreraPrefs is the private store
	 * named mis_prefs, from which the current carrera, city and country are loaded.
	 */
	SharedPreferences defaultPrefs, carreraPrefs;

	/**
	 * Set by every onResume, so the next updateMapMarkers call recentres the camera once at zoom
	 * 16 on currentLocation and then clears the flag.
	 */
	private boolean initialCameraPending = false;

	/**
	 * Filled as a side effect of hasValidUserData. onLocationUpdate treats null as an unregistered
	 * user and opens the code screen.
	 */
	UserProfile userData;

	/**
	 * Written by parsePositions and read by updateMapMarkers. The wrapper only guards single
	 * calls, so clearing, iterating and reading index 0 are also done inside synchronized
	 * (positions). After an error response the list holds exactly one sentinel point.
	 */
	List<MapPoint> positions = Collections.synchronizedList(new ArrayList<MapPoint>());

	ImageView profileImage;

	Document routeDocument;

	/**
	 * destination is saved and restored with the instance state. origin is recomputed from
	 * currentLocation each time a route is fetched.
	 */
	LatLng destination, origin;

	/**
	 * city and country are loaded in onResume from carreraPrefs, with empty-string defaults. They
	 * are forwarded to the code screen and to both carrera activities.
	 */
	String city = null;

	String country = null;

	AppState appState = new AppState();

	// dialogo cargando posicion geografica
	private ProgressDialog locationDialog = null;

	// dialogo cargando lanzar proceso de carrera
	ProgressDialog carreraDialog = null;

	// imagen cambiar visibilidad (libre u ocupado)
	ImageView libreButton = null;

	// imagen cambiar restringido (activar/desactivar alarma)
	ImageView sosButton = null;

	// flag toast mostrado
	private boolean toastShown = false;

	/**
	 * Incremented once for each SOS position drawn. Its remainder modulo 5 picks one of five SOS
	 * icons, so the icon changes from one redraw to the next.
	 */
	private int markerIndex = 0;

	// camera follows user motions
	boolean followCamera = true;

	// true if the camera is moved
	boolean cameraMoved = true;

	/**
	 * Route polyline kept across redraws. updateMapMarkers draws it only while estadoInicial is
	 * "1" and otherwise sets it to null; starting a carrera also sets it to null.
	 */
	PolylineOptions routeLine;

	/**
	 * True from bindConsultaService until unbindConsultaService runs. It keeps unbindService from
	 * being called on a connection that was never bound.
	 */
	boolean boundToService;

	// caja de direccion vacia se rellena
	TextView addressView = null;

	/**
	 * Non-null while compass listeners may be registered. onPause and handleValidationResult
	 * unregister and null it; onStop and onDestroy only unregister.
	 */
	private SensorManager sensorManager = null;

	// Devuelve orientacion en radianes a partir del Norte. 0=Norte,
	// PI/2=Este,...
	private Double azimuth = null;

	/**
	 * Seconds until arrival at the route destination. While it is null, no arrival time is shown.
	 */
	Integer etaSeconds = null;

	// timestamp to discard early sensor readings
	private long sensorStartTime = 0;

	/**
	 * Passed as the address extra to CarreraActivity and FinCarreraActivity, with whatever value
	 * it holds at that moment.
	 */
	String address = "";

	// Preferences for application settings
	private SharedPreferences prefs = null;

	/**
	 * Created and registered in onResume, unregistered in onPause. prefs is first assigned in
	 * onResume, so onPause relies on onResume having run before it.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;

	// Sends messages to the ConsultaPosicion service
	Messenger serviceMessenger = null;
	/**
	 * Sent to the service as replyTo, so replies are handled by PositionMessageHandler, which
	 * holds this activity.
	 */
	final Messenger replyMessenger = new Messenger(new PositionMessageHandler(this));

	// Connection to the ConsultaPosicion service
	private final ServiceConnection serviceConnection = new TaxiServiceConnection(this);

	// Handler to launch an alert dialog when gps is turned off

	private final Handler gpsHandler = new GpsOffHandler(this);
	/**
	 * Like gpsHandler, wifiHandler receives a single message with arg1 = 1, here from
	 * onWifiDisabled. What gets shown is decided inside the handler class.
	 */
	private final Handler wifiHandler = new NetworkOffHandler(this);
	private final Handler dataHandler = new InternetOffHandler(this);

	/**
	 * Shows the loading text at once and resolves the address on a new thread with
	 * LocationLookupRunnable, so the caller is not blocked. The result has to reach addressView on
	 * the main thread, because Android views may only be changed there.
	 */
	private void lookupAddress(double lat, double lng) {
		this.addressView.setText(getString(R.string.cargando));
		new Thread(new LocationLookupRunnable(this, lat, lng)).start();
	}

	/**
	 * Builds the carrera panel only when no view with id direccionCarrera exists, so repeated
	 * calls from onResume and onCarreraAccepted never add a second panel. Every screen except a
	 * large one in landscape fixes the map frame at 420 dp wide and stacks the panel vertically at
	 * full height. Otherwise the panel wraps its content with the image and text side by side.
	 */
	private void createAddressLayout(String imagePath, Double rating, String code, String name) {
		LinearLayout addressLayout = (LinearLayout) findViewById(R.id.direccionCarrera);
		Log.d(TaxiActivity.TAG, "creaLayoutDireccion " + addressLayout);
		if (addressLayout == null) {
			int margenPixels = 0;
			LinearLayout.LayoutParams params = null;

			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

			final LinearLayout fullLayout = new LinearLayout(this);

			// The same screen test appears in onResume, onStartCarreraClick and onCarreraAccepted,
			// where it restores the map frame once this panel is removed. All four copies must
			// change together.
			if (((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
					&& this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

				FrameLayout mapBg = (FrameLayout) findViewById(R.id.layout_root);
				params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, displayMetrics),
						LayoutParams.MATCH_PARENT);
				mapBg.setLayoutParams(params);

				fullLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				fullLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			fullLayout.setBaselineAligned(false);
			fullLayout.setOrientation(LinearLayout.VERTICAL);

			fullLayout.setId(R.id.direccionCarreraCompleta);

			addressLayout = new LinearLayout(this);

			if (((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
					&& this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				addressLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				addressLayout.setOrientation(LinearLayout.VERTICAL);
				addressLayout.setGravity(Gravity.CENTER);
			} else {
				addressLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				addressLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			addressLayout.setBaselineAligned(false);
			addressLayout.setId(R.id.direccionCarrera);

			// IMAGEN DE PERFIL

			LinearLayout imagenLayout = new LinearLayout(this);
			params = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			margenPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
			params.setMargins(0, margenPixels, 0, 0);

			imagenLayout.setLayoutParams(params);

			imagenLayout.setOrientation(LinearLayout.VERTICAL);

			profileImage = new ImageView(this);
			// 75 dp is converted to pixels for this display, so a density of 2.0 gives 150 px on
			// each side.
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, displayMetrics);
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, displayMetrics);
			profileImage.setLayoutParams(new LayoutParams(w, h));

			if (imagePath != null) {
				imagePath = imagePath.replaceAll("public://", "http://media.example/sites/default/files/");
				DownloadBitmapTask task = new DownloadBitmapTask(this);
				task.execute(new String[] { imagePath });
			} else {
				profileImage.setImageResource(R.drawable.icono_perfil_0);
			}

			profileImage.setContentDescription(getString(R.string.app_name));

			// Read-only five-star bar with 0.1 steps, so a rating of 3.7 shows three full stars
			// and most of a fourth. A null rating shows zero.
			RatingBar ratingBar = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
			ratingBar.setIsIndicator(true);
			ratingBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ratingBar.setMax(5);
			ratingBar.setNumStars(5);
			// indicate how accurate is the rating
			ratingBar.setStepSize((float) 0.1);

			if (rating != null) {
				ratingBar.setRating(rating.floatValue());
			} else {
				ratingBar.setRating(0);
			}

			imagenLayout.addView(profileImage);
			imagenLayout.addView(ratingBar);

			LinearLayout infoLayoutV = new LinearLayout(this);
			infoLayoutV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			infoLayoutV.setOrientation(LinearLayout.VERTICAL);
			// llenado de texto
			TextView textView = new TextView(this);
			// Tagged with id dir and filled with the waiting-address text until something replaces
			// it.
			textView.setId(R.id.dir);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.LEFT);
			textView.setText(this.getString(R.string.direccion_espera));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
			textView.setPadding(padding, padding, padding, padding);

			// llenado de texto

			TextView nombreTextView = new TextView(this);
			margenPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
			nombreTextView.setPadding(margenPixels, 0, 0, 0);
			// Joins code and name with " - ", so code 42 and name N give "42 - N". A null name is
			// printed as the text null.
			nombreTextView.setText(code + " - " + name);
			nombreTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			nombreTextView.setGravity(Gravity.CENTER);
			nombreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			LinearLayout.LayoutParams paramsBoton = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			paramsBoton.gravity = Gravity.CENTER_HORIZONTAL;

			// crear botón de cancelación de carrera asignada

			margenPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
			paramsBoton.setMargins(0, margenPixels, 0, 0);
			Button cancelarButton = new Button(this);
			cancelarButton.setId(R.id.buttonCancelar);
			cancelarButton.setLayoutParams(paramsBoton);
			cancelarButton.setText(this.getString(R.string.cancelar));
			cancelarButton.setTextColor(Color.WHITE);
			cancelarButton.setTextAppearance(this, R.style.st_button);

			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
			int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
			cancelarButton.setPadding(padding, paddingH, padding, paddingH);

			// The cancel button's click is handled by ShowUnavailableClickListener, which receives
			// this activity.
			cancelarButton.setOnClickListener(new ShowUnavailableClickListener(this));

			infoLayoutV.addView(textView);
			infoLayoutV.addView(nombreTextView);
			infoLayoutV.addView(cancelarButton);

			addressLayout.addView(imagenLayout);
			addressLayout.addView(infoLayoutV);
			fullLayout.addView(addressLayout);
			// Expects layout_lineal in the content view and appends the finished panel after
			// whatever that view already holds.
			LinearLayout layoutLineal = (LinearLayout) findViewById(R.id.layout_lineal);
			layoutLineal.addView(fullLayout);
			// Runs after the panel is attached, because showEstimatedArrival finds its container
			// by id and does nothing when it is absent.
			showEstimatedArrival();
		}
	}

	/**
	 * Take actions depending on user validation
	 */
	private void handleValidationResult(int error) {

		// Tracking, compass and the position service are shut down before any dialog appears.
		// estadoConexion is set to "1" before the service is unbound and stopped.
		if (locationProvider != null && locationProvider.isRunning()) {

			locationProvider.stop(false);

		}
		if (sensorManager != null) {

			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		if (isServiceRunning()) {
			ConsultaPosicion.estadoConexion = "1";
			unbindConsultaService();
			stopService(new Intent(this, ConsultaPosicion.class));
		}

		// Code -1 also clears the stored credentials before its dialog. Codes -2 and -3 show a
		// message ending in a linkified contact email. Code -5 is the only cancelable dialog. Any
		// other code shows nothing and only stops tracking.
		if (error == -1) {

			CredentialsLoader cargaDatos = new CredentialsLoader(this);
			cargaDatos.open();
			cargaDatos.clear();
			cargaDatos.close();

			new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(this.getString(R.string.validacion)).setMessage(this.getString(R.string.codigoNoValido))
					.setPositiveButton(this.getString(R.string.salir), new TaxiExitListener(this)).show();

		} else if (error == -2) {

			TextView correo = new TextView(this);
			// Linkify turns the email into a tappable link, which only responds to taps because
			// LinkMovementMethod is set on the view.
			SpannableString message = new SpannableString("      " + this.getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);

			correo.setText(TextUtils.concat(new SpannableString(this.getString(R.string.codigoCaducado) + " "), message));
			correo.setMovementMethod(LinkMovementMethod.getInstance());

			new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(this.getString(R.string.validacion)).setView(correo)
					.setPositiveButton(this.getString(R.string.salir), new TaxiCloseListener(this)).show();
		} else if (error == -3) {
			TextView message = new TextView(this);
			SpannableString correo = new SpannableString("      " + this.getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(correo, Linkify.EMAIL_ADDRESSES);

			message.setText(TextUtils.concat(new SpannableString(this.getString(R.string.codigoNoValidado) + " "), correo));
			message.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(this.getString(R.string.validacion)).setView(message)
					.setPositiveButton(this.getString(R.string.salir), new TaxiQuitListener(this)).show();
		} else if (error == -5) {

			TextView message = new TextView(this);
			SpannableString correo = new SpannableString("      " + this.getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(correo, Linkify.EMAIL_ADDRESSES);

			message.setText(TextUtils.concat(new SpannableString(this.getString(R.string.falloError) + "\n"), correo));
			message.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(this).setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(this.getString(R.string.errorApp)).setView(message).setPositiveButton(this.getString(R.string.salir), new TaxiEndListener(this)).show();

		}

		if (locationProvider != null && locationProvider.isRunning()) {

			locationProvider.stop(false);

		}
		if (sensorManager != null) {

			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		if (isServiceRunning()) {
			ConsultaPosicion.estadoConexion = "1";
			unbindConsultaService();
			stopService(new Intent(this, ConsultaPosicion.class));
		}
	}

	/**
	 * Manejado por el boton SOS, esta funcion lanza comprobaciones para
	 * activarla o desactivarla
	 */
	void launchAlert(int estadoAlerta) {
		Log.i(TAG, "comprobar lanzarAlerta");
		String estadoAlertaStr = String.valueOf(estadoAlerta);
		// guardamos la alerta para mantenernos en la configuracion
		ConsultaPosicion.estadoAlarma = estadoAlertaStr;
		// The alarm state is stored in ConsultaPosicion before any thread starts, so
		// updateMapMarkers and lanzarVisibilidad see it at once. Value 1 runs SendUpdateRunnable;
		// any other value runs PositionQueryRunnable. Either runs on a new thread with the value
		// as text.
		if (estadoAlerta == 1) {
			Thread t = new Thread(new SendUpdateRunnable(this, estadoAlertaStr));
			t.start();
		} else {
			Thread t = new Thread(new PositionQueryRunnable(this, estadoAlertaStr));
			t.start();
		}

	}

	/**
	 * Writes to addressView, so it has to run on the main thread.
	 */
	final void setAddressText(String address) {
		this.addressView.setText(address);
	}

	/**
	 * Entry point for fresh position JSON: it parses into positions and then redraws. Parse errors
	 * are already caught inside parsePositions; redraw errors are logged here.
	 */
	final void refreshMap(String jsonData) {
		try {
			parsePositions(jsonData);

			Log.d(TaxiActivity.TAG, "refrescoMapa");

			updateMapMarkers();

		} catch (Exception e) {
			Log.e(TaxiActivity.TAG, "error al refrescar el mapa", e);
		}
	}

	/**
	 * Clears positions before checking the response, so any answer other than OK, -1, -2 or -3
	 * leaves the list empty. For OK, each field is Base64 text holding a number. A malformed entry
	 * throws, is logged by the outer catch, and leaves the entries read so far in the list.
	 * Mapping: tipousuario goes to id, visible to status, alarma to type.
	 */
	final void parsePositions(String jsonData) {
		// recogemos los datos
		try {
			JSONObject jsonRoot = new JSONObject(jsonData);

			String respuesta = jsonRoot.getString("respuesta");
			Log.d(TaxiActivity.TAG, "res " + respuesta);
			// boramos nuestros usuarios
			synchronized (positions) {
				positions.clear();
			}
			if ("OK".equals(respuesta)) {
				JSONArray posiciones = jsonRoot.getJSONArray("posiciones");

				Log.d(TaxiActivity.TAG, "posiciones " + posiciones.length());

				for (int i = 0; i < posiciones.length(); i++) {
					JSONObject position = posiciones.getJSONObject(i);

					double longitud = Double.parseDouble(new String(Base64.decode(position.getString("longitud"), Base64.DEFAULT)));

					double latitud = Double.parseDouble(new String(Base64.decode(position.getString("latitud"), Base64.DEFAULT)));

					int tipoUsuario = Integer.parseInt(new String(Base64.decode(position.getString("tipousuario"), Base64.DEFAULT)));

					int visible = Integer.parseInt(new String(Base64.decode(position.getString("visible"), Base64.DEFAULT)));

					int alarma = Integer.parseInt(new String(Base64.decode(position.getString("alarma"), Base64.DEFAULT)));

					// dibujar taxis libres, ocupados o en alarmas solamente
					if ((tipoUsuario == 2) || "1".equals(ConsultaPosicion.estadoActual) || (alarma == 1)) {
						// Reached only when tipousuario is 2, estadoActual is "1", or alarma is 1.
						// For example, with estadoActual "0" an entry of type 1 without an alarm
						// is skipped.
						MapPoint mapPoint = new MapPoint();
						mapPoint.setId(tipoUsuario);
						mapPoint.setLongitude(longitud);
						mapPoint.setLatitude(latitud);
						mapPoint.setStatus(visible);
						mapPoint.setType(alarma);
						Log.d(TaxiActivity.TAG, "leida posicion" + mapPoint.getLatitude() + " - " + mapPoint.getLongitude());
						synchronized (positions) {
							positions.add(mapPoint);
						}
					}
				}

				Log.d(TaxiActivity.TAG, "posiciones " + positions.size());
			} else if ("-1".equals(respuesta)) {
				// anadimos un punto con el codigo de error
				MapPoint puntoAlerta = new MapPoint();
				// Each error answer becomes one sentinel point whose fields all equal the code.
				// updateMapMarkers recognises it because the list then holds exactly one entry
				// with that id.
				puntoAlerta.setId(-1);
				puntoAlerta.setLongitude((double) -1);
				puntoAlerta.setLatitude((double) -1);
				puntoAlerta.setStatus(-1);
				puntoAlerta.setType(-1);
				synchronized (positions) {
					positions.add(puntoAlerta);
				}
			} else if ("-2".equals(respuesta)) {
				// anadimos un punto con el codigo de error
				MapPoint puntoAlerta = new MapPoint();
				puntoAlerta.setId(-2);
				puntoAlerta.setLongitude((double) -2);
				puntoAlerta.setLatitude((double) -2);
				puntoAlerta.setStatus(-2);
				puntoAlerta.setType(-2);
				synchronized (positions) {
					positions.add(puntoAlerta);
				}
			} else if ("-3".equals(respuesta)) {
				// anadimos un punto con el codigo de error
				MapPoint puntoAlerta = new MapPoint();
				puntoAlerta.setId(-3);
				puntoAlerta.setLongitude((double) -3);
				puntoAlerta.setLatitude((double) -3);
				puntoAlerta.setStatus(-3);
				puntoAlerta.setType(-3);
				synchronized (positions) {
					positions.add(puntoAlerta);
				}
			}
		} catch (Exception e) {
			Log.e(TaxiActivity.TAG, "error al refrescar el mapa", e);
		}
	}

	/**
	 * Fetches and decodes an image over HTTP, allowing cached responses. Any failure, whether a
	 * bad URL, I/O or undecodable data, is logged and returns null, and the connection is always
	 * disconnected in finally. It blocks on the network, so it must not run on the main thread.
	 */
	static Bitmap downloadBitmap(final String url) {

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setUseCaches(true);

			InputStream inputStream = urlConnection.getInputStream();
			return BitmapFactory.decodeStream(new WrappedInputStream(inputStream));
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reloads the profile from CredentialsLoader on every call and stores it in userData as a side
	 * effect. A profile counts as valid when the first name and both last names are non-null;
	 * empty strings still pass.
	 */
	private boolean hasValidUserData() {
		CredentialsLoader cargaDatos = new CredentialsLoader(this);
		cargaDatos.open();
		this.userData = cargaDatos.loadUserProfile();
		cargaDatos.close();

		if (this.userData == null || this.userData.getFirstName() == null || this.userData.getLastName1() == null || this.userData.getLastName2() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Make a visible label with estimated arrival time to route destination
	 */
	final void showEstimatedArrival() {
		// Arrival time is now plus etaSeconds, formatted HH:mm in the default locale, so 600 s at
		// 14:05 gives 14:15. The multiplication by 1000 is done in int, which holds for values up
		// to 2,147,483 s. An existing infoHora label is updated in place; otherwise a new row is
		// added to the panel. Without the panel nothing is shown.
		if (this.etaSeconds != null) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			long millis = cal.getTimeInMillis() + (this.etaSeconds.intValue() * 1000);
			String estimatedArrivalTime = df.format(new Date(millis));

			TextView horaTextView = (TextView) findViewById(R.id.infoHora);
			if (horaTextView != null) {
				horaTextView.setText(this.getString(R.string.hora_estimada, estimatedArrivalTime));
			} else {
				LinearLayout fullLayout = (LinearLayout) findViewById(R.id.direccionCarreraCompleta);
				if (fullLayout != null) {
					LinearLayout horaL = new LinearLayout(this);
					horaL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					horaL.setOrientation(LinearLayout.HORIZONTAL);
					horaL.setId(R.id.linearHora);
					horaL.setGravity(Gravity.LEFT);
					// anadir layout en el que estan contenidos hora y tiempo
					TextView horaTxt = new TextView(this);
					horaTxt.setText(this.getString(R.string.hora_estimada, estimatedArrivalTime));
					horaTxt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					horaTxt.setGravity(Gravity.LEFT);
					horaTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

					horaTxt.setId(R.id.infoHora);

					DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

					int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
					int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
					horaTxt.setPadding(padding, paddingH, padding, paddingH);

					horaL.addView(horaTxt);
					fullLayout.addView(horaL);
				}
			}
		}
	}

	/**
	 * Initializes the Google Map, when necessary.
	 */
	private void initMap() {
		// map is static, so a map from an earlier instance is reused unless a caller nulls it
		// first, as startLocationTracking does. getMap can return null while the map is not ready;
		// listeners are attached only when it succeeds, and the next call tries again.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			if (map != null) {
				// Turns on the location layer but hides its built-in centring button.
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.setOnCameraChangeListener(new CameraChangeListener(this));
				map.setOnMarkerClickListener(new MarkerClickListener(this));

				updateBearing();
			}
		}
	}

	private void updateBearing() {

		if (currentLocation != null) {
			float bearing;
			if (currentLocation.getBearing() != 0)
				bearing = currentLocation.getBearing();
			else if (azimuth != null) {
				bearing = adjustBearing((float) Math.toDegrees(azimuth));
			} else {
				bearing = currentLocation.getBearing();
			}
		}
	}

	private void startLocationTracking() {
		// Seeds currentLocation from the tracker's last fix and starts the tracker if it is idle.
		// Without a fix, a progress dialog is shown once and onLocationUpdate carries on later.
		// With a fix, an unregistered user goes to the code screen. Otherwise the address is
		// looked up, map is nulled so initMap fetches it from this activity's fragment, markers
		// are redrawn, and launchAlert(0) records the alarm as off.
		locationProvider = LocationTracker.getInstance(this, null);

		if (locationProvider.getLastLocation() != null) {
			TaxiActivity.currentLocation = locationProvider.getLastLocation();
		}
		if (!locationProvider.isRunning()) {
			locationProvider.start();
		}
		if (TaxiActivity.currentLocation == null) {
			if (this.locationDialog == null) {
				// Show progress dialog while we determine our location
				this.locationDialog = ProgressDialog.show(this, this.getString(R.string.localizacion),
						this.getString(R.string.obtener_localizacion));
			}

			registerSensors();
		} else {
			if (!hasValidUserData()) {
				this.openIntroducirCodigo(country, city, currentLocation.getLongitude(), currentLocation.getLatitude());
			} else {
				// Update our position in the map
				registerSensors();
				lookupAddress(TaxiActivity.currentLocation.getLatitude(), TaxiActivity.currentLocation.getLongitude());
				map = null;
				initMap();
				updateMapMarkers();
				launchAlert(0);
			}
		}
	}

	private void startTrackingService() {
		// Starts ConsultaPosicion only when it is not already running, and binds only if
		// startService returned a component. A service that is already running is not bound here.
		if (!isServiceRunning()) {
			ComponentName mService = this.startService(new Intent(this, ConsultaPosicion.class));

			if (mService == null) {
				Log.e(TaxiActivity.TAG, "No se ha podido iniciar el servicio");
			} else {
				Log.d(TaxiActivity.TAG, "Servicio Iniciado");

				this.bindConsultaService();

			}
		}
	}

	private boolean isServiceRunning() {
		boolean isRunning = false;
		// Scans every running service for ConsultaPosicion's fully qualified name written as a
		// literal string, so moving or renaming that class requires changing the string too.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo service : services) {
			if ("com.syrelio.localize.pro.service.ConsultaPosicion".equals(service.service.getClassName())) {

				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Update the Google Map with current and nearby positions.
	 */
	final void updateMapMarkers() {
		// Every call rebuilds the map from scratch. map.clear() removes all markers and lines, and
		// then the driver, pending carreras, route and positions are added again. Nothing happens
		// without a map, and most of the work needs currentLocation.
		this.initMap();
		// no map yet (Play services missing or not ready): the next update tries again
		if (map == null) {
			return;
		}

		// apadto la camara a mi altura
		zoom = map.getCameraPosition().zoom;

		// zoom mapa
		if (initialCameraPending) {
			// The current camera zoom is read first, so a user's pinch zoom survives redraws. Only
			// the first redraw after a resume forces zoom 16 and turns following back on.
			// currentLocation must already be set at that point, since it is read here without a
			// null check.
			zoom = 16;
			cameraMoved = false;
			followCamera = true;

			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
					.zoom(16).build();

			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			initialCameraPending = false;
		}
		if (currentLocation != null) {
			Log.i(TAG, "ppp " + this.isServiceRunning());
			// A redraw also starts the position service again if it is no longer running.
			if (!this.isServiceRunning()) {
				this.startTrackingService();
			}
			if (routeOverlays != null && routeOverlays.size() > 0) {

				for (Iterator iterator = routeOverlays.iterator(); iterator.hasNext();) {
					MarkerManager markerManager = (MarkerManager) iterator.next();
					markerManager.clear();
				}
				routeOverlays.clear();
				routeOverlays = null;
			}

			// Removes everything drawn so far, including the route and the taxi marker, which is
			// why both are added again below.
			map.clear();

			// restore the car marker in its new location
			if (map.getMyLocation() != null) {
				// Places the taxi marker at the map's own location layer when it has a fix, and
				// falls back to currentLocation otherwise.
				map.addMarker(new MarkerOptions().position(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude())).anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));

			} else if (TaxiActivity.currentLocation != null) {
				map.addMarker(new MarkerOptions().position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
			}

			// pintamos sprites "libre" por defecto aunque esten pendientes de
			// ruta
			synchronized (ConsultaPosicion.carrerasPendientes) {
				// The shared static list is iterated under its own lock. Each pending carrera gets
				// a marker titled with its JSON, with the info window opened. A carrera whose
				// toJson fails is skipped after its stack trace is printed.
				Iterator iterator = ConsultaPosicion.carrerasPendientes.iterator();

				while (iterator.hasNext()) {
					Carrera carrera = (Carrera) iterator.next();
					try {
						Log.d(TaxiActivity.TAG, carrera.toJson());
						map.addMarker(new MarkerOptions().position(new LatLng(carrera.getLatitude(), carrera.getLongitude()))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconousuario)).title(carrera.toJson())).showInfoWindow();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// The route is drawn only after the carrera has started (estadoInicial "1"). Otherwise
			// it is discarded and has to be fetched again.
			if (this.routeLine != null) {
				// si la carrera ya ha sido iniciada mostramos la ruta

				if ("1".equals(ConsultaPosicion.estadoInicial)) {
					map.addPolyline(this.routeLine);
				} else {
					// si no, la borramos
					this.routeLine = null;
				}
			}

			float bearing;

			// Bearing precedence: the GPS bearing when it is nonzero; else the compass azimuth
			// converted to degrees and corrected by adjustBearing; else 0, the GPS bearing the
			// first test already found to be zero.
			if (currentLocation.getBearing() != 0) {
				bearing = currentLocation.getBearing();
			} else if (azimuth != null) {
				// ajustar el valor del bearing segun el aparato utilizado

				bearing = adjustBearing((float) Math.toDegrees(azimuth));
			} else {
				bearing = currentLocation.getBearing();
			}

			// Follow the user location wherever they go
			if (followCamera) {
				// Following sets cameraMoved to false and keeps the current zoom. The target uses
				// the same preference as the taxi marker, and the last branch keeps the camera's
				// current target.
				cameraMoved = false;
				if ((TaxiActivity.map != null) && (map.getMyLocation() != null)) {

					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()))
							.zoom(zoom).bearing(bearing).build();

					map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} else if (TaxiActivity.currentLocation != null) {

					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
							.zoom(zoom).bearing(bearing).build();

					map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} else {

					// la configuracion se ha perdido por lo que ponemos
					// la camara en su sitio
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude)).zoom(zoom).bearing(bearing)
							.build();

					map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}
			// si tenemos un unico contenido en positions es un error
			if (positions.size() == 1) {
				MapPoint posErr = null;
				synchronized (positions) {
					posErr = positions.get(0);
				}

				// cliente no validado
				if (posErr.getId().equals(-1)) {
					this.handleValidationResult(-1);
					return;
				} else if (posErr.getId().equals(-2)) {

					this.handleValidationResult(-2);
					return;
				} else if (posErr.getId().equals(-3)) {

					this.handleValidationResult(-3);
					return;
				}

				else if (posErr.getId().equals(-10) || posErr.getId().equals(-11) || posErr.getId().equals(-12) || posErr.getId().equals(-13)
						|| posErr.getId().equals(-14) || posErr.getId().equals(-15)) {

					if (posErr.getId().equals(-15)) {
						this.handleValidationResult(-5);
					}

					return;
				}
			}

			this.toastShown = false;
			// solo mostrar taxis y usuarios si no ha sido estado alarma
			// activado
			if (!"1".equals(ConsultaPosicion.estadoAlarma)) {

				// Positions are drawn only while this device has no active alarm. Here id holds
				// tipousuario, type holds alarma and status holds visible. Id 1 with type 1 is an
				// SOS; id 1 otherwise is a free taxi (status 1) or a busy one; any other id is a
				// client.
				synchronized (positions) {
					Iterator<MapPoint> iterator = positions.iterator();

					while (iterator.hasNext()) {

						MapPoint position = iterator.next();

						Log.d(TaxiActivity.TAG, "obteniendo posicion " + position.getLatitude() + " - " + position.getLongitude() + " - " + position.getId());
						// Connected Users

						if (position.id.equals(1)) {

							if (position.getType().equals(1)) {

								if (routeOverlays == null) {
									routeOverlays = new ArrayList(0);
								}

								// With markerIndex 5, 10, and so on, remainder 0 picks taxi_sos5.
								// Remainder 1 picks taxi_sos4, 2 picks taxi_sos3, 3 picks
								// taxi_sos2, and 4 picks taxi_sos.
								markerIndex++;
								if (markerIndex % 5 == 0) {

									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude())).anchor(0.5f, 0.5f)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_sos5)));
									// SOS Pos
								} else if ((markerIndex % 5) == 1) {

									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude())).anchor(0.5f, 0.5f)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_sos4)));
									// SOS Pos
								} else if ((markerIndex % 5) == 2) {

									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude())).anchor(0.5f, 0.5f)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_sos3)));
									// SOS Pos
								} else if ((markerIndex % 5) == 3) {

									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude())).anchor(0.5f, 0.5f)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_sos2)));
									// SOS Pos
								} else {

									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude())).anchor(0.5f, 0.5f)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_sos)));
									// SOS Pos
								}

								// Each SOS position also shows a custom toast with the address
								// from TaxiServerClient's reverse geocode. The toast is long when
								// refreshInterval exceeds 5000 ms and short otherwise. The geocode
								// call runs on whichever thread called this method.
								Toast toast = new Toast(getApplicationContext());
								View layout = getLayoutInflater().inflate(R.layout.toast_layout,
										(ViewGroup) findViewById(R.id.lytLayout));
								TextView text = (TextView) layout.findViewById(R.id.txtMensaje);
								text.setText(new TaxiServerClient(this).reverseGeocode(position.getLatitude().doubleValue(),
										position.getLongitude().doubleValue()).getText());

								if (TaxiActivity.refreshInterval > 5000) {
									toast.setDuration(Toast.LENGTH_LONG);
								} else {
									toast.setDuration(Toast.LENGTH_SHORT);
								}
								toast.setView(layout);
								toast.show();

								this.toastShown = true;
							} else

							// TAXIS LIBRES Y OCUPADOS

							{
								if (position.getStatus().equals(1)) {
									// taxi libre
									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude()))
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxilibre)));

								} else {
									// taxi ocupado
									map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude()))
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxiocupado)));
								}
							}
						} else {

							// CLIENTES Pos
							map.addMarker(new MarkerOptions().position(new LatLng(position.getLatitude(), position.getLongitude()))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconousuariopequeno)));
						}
						// procesando siguiente taxi
					}
				}
			}
		}
	}

	/**
	 * Register for changes in the rotation sensor so the compass view can update
	 */
	private void registerSensors() {
		// Both sensors deliver to onSensorChanged at normal rate. A new registration is made on
		// every call, using the SensorManager fetched here.
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Turns the SOS alert off
	 */
	private void clearAlert() {
		Log.i(TAG, "comprobar version quitarAlerta");
		launchAlert(0);
	}

	final void showCarreraError() {

		// Non-cancelable dialog whose accept button is handled by TaxiDialogCancelListener.
		new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(this.getString(R.string.titulo_carrera_error)).setMessage(this.getString(R.string.error_operacion_carrera))
				.setPositiveButton(this.getString(R.string.aceptar), new TaxiDialogCancelListener(this)).show();

	}

	/**
	 * Adjusts the azimuth depending on the rotation value of the device
	 * 
	 * @param azimuth
	 *            the calculated rotation with the sensors
	 * @return the modified rotation
	 */
	public float adjustBearing(float azimuth) {

		// Only a landscape device rotated 90° or 270° is changed; every other rotation returns the
		// input. For ROTATION_90, 100° gives 180−100 = 80 < 90, so mirrored = 180−(90−80) = 170
		// and the result is 170−340 = −170, while 45° gives 45+90 = 135. For ROTATION_270, −100°
		// gives −180+100 = −80 < 90, so the result is 180−(90+80) = 10.
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		float adjustedAzimuth = azimuth;
		int rotation = windowManager.getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_90 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (180 - azimuth < 90) {
				float mirrored = (180 - (90 - (180 - azimuth)));
				adjustedAzimuth = mirrored - 2 * mirrored;
			} else {
				adjustedAzimuth = (azimuth + 90);
			}
		} else if (rotation == Surface.ROTATION_270 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (-180 - azimuth < 90) {
				adjustedAzimuth = (180 - (90 - (-180 - azimuth)));
			} else {
				adjustedAzimuth = (azimuth - 90);
			}
		}

		return adjustedAzimuth;
	}

	// Metodo heredado de SensorEvent

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onGpsDisabled() {

		// Show-once alert. verGPS starts true, is set to false right after the handler gets its
		// message, and is committed synchronously, so the alert appears only once until the
		// preference is set to true again.
		if (this.defaultPrefs.getBoolean("verGPS", true)) {

			Message msg = this.gpsHandler.obtainMessage();
			msg.arg1 = 1;
			this.gpsHandler.sendMessage(msg);
			SharedPreferences.Editor editor = this.defaultPrefs.edit();
			editor.putBoolean("verGPS", false);
			editor.commit();

		}

	}

	public void loadPreferences(SharedPreferences preferences) {
		// visibleCompis becomes estadoActual "1" or "0". metros (default 10000) and refresco
		// (default 5000) are stored as strings, and a non-numeric value throws
		// NumberFormatException. The map refresh is half the service interval plus one, so 5000
		// gives 2501.
		if (preferences.getBoolean("visibleCompis", true)) {
			ConsultaPosicion.estadoActual = "1";
		} else {
			ConsultaPosicion.estadoActual = "0";
		}
		ConsultaPosicion.metros = Integer.valueOf(preferences.getString("metros", "10000"));
		ConsultaPosicion.defaultInterval = Integer.valueOf(preferences.getString("refresco", "5000"));
		TaxiActivity.refreshInterval = (ConsultaPosicion.defaultInterval.intValue() / 2) + 1;
	}

	@Override
	public void onLocationUpdate(Location location) {
		// A null location is ignored. Otherwise the fix is stored, the first-fix dialog is
		// handled, and then either the code screen opens or the map, service, markers and address
		// are refreshed. The address comes from the map's location layer when it has a fix.
		if (location != null) {
			TaxiActivity.currentLocation = location;
			if (this.locationDialog != null) {
				this.locationDialog.dismiss();
				// When the code screen opens here, locationDialog stays set, so each later update
				// dismisses it again and repeats this check.
				if (!hasValidUserData()) {
					this.openIntroducirCodigo(country, city, TaxiActivity.currentLocation.getLongitude(),
							TaxiActivity.currentLocation.getLatitude());
					return;
				}
				this.locationDialog = null;
			}
			if (this.userData == null) {
				this.openIntroducirCodigo(country, city, TaxiActivity.currentLocation.getLongitude(),
						TaxiActivity.currentLocation.getLatitude());
			} else {
				initMap();
				if (!isServiceRunning()) {
					startTrackingService();
				}
				updateMapMarkers();
				if (map != null && map.getMyLocation() != null) {
					lookupAddress(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
				} else {
					lookupAddress(TaxiActivity.currentLocation.getLatitude(), TaxiActivity.currentLocation.getLongitude());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TaxiActivity.TAG, "hola Entramos onCreate");

		// obtener datos especificacion
		this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The window flag is added before super.onCreate and setContentView, so the screen stays
		// on while this activity is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(TaxiActivity.TAG, "oncreate1");
		super.onCreate(savedInstanceState);
		Log.d(TaxiActivity.TAG, "oncreate2");
		this.setContentView(R.layout.main);
		Log.d(TaxiActivity.TAG, "oncreate3");
		// cargamos el drawer (menu desplegable, izquierda)
		title = drawerTitle = this.getTitle();
		menuTitles = this.getResources().getStringArray(R.array.menu_array);
		drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		drawerList = (ListView) this.findViewById(R.id.left_drawer);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		drawerList.setAdapter(new MenuAdapter(this, R.layout.lista_menu, menuTitles));
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setHomeButtonEnabled(true);
		drawerToggle = new TaxiDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);

		// Marks the connection as active for ConsultaPosicion; pause, stop and destroy set it back
		// to "1".
		ConsultaPosicion.estadoConexion = "0";

		this.messageReceiver = new MessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter("com.syrelio.localize.pro.MSGRECVD");
		this.registerReceiver(messageReceiver, intentFilter);
		Log.d(TaxiActivity.TAG, "mqtt registrado");
		// registramos el broadcastReceiver para recibir posiciones
		this.positionReceiver = new PositionsReceiver(this);
		this.registerFinishReceiver();
		intentFilter = new IntentFilter("com.syrelio.localize.pro.LOCALIZE_POSICIONES");
		this.registerReceiver(positionReceiver, intentFilter);

		libreButton = (ImageView) this.findViewById(R.id.imageLibre);
		this.addressView = (TextView) this.findViewById(R.id.TextViewDireccion02);
		libreButton.setOnClickListener(new EstadoClickListener(this));

		// Imagen boton pulsacion larga restricta alarma
		sosButton = (ImageView) this.findViewById(R.id.imageSOS);
		sosButton.setOnTouchListener(this);

		Intent intent = this.getIntent();
		// Route extras default to -1, so a route is requested only when both are present; a
		// coordinate of exactly -1 counts as absent. The call passes longitude first. Without a
		// location, fetchRouteTo returns early, and onResume asks again once estadoInicial is "1".
		float latDestino = intent.getFloatExtra("com.localize.pro.taxi.RUTA.LAT", -1);
		float lngDestino = intent.getFloatExtra("com.localize.pro.taxi.RUTA.LNG", -1);

		Log.d(TaxiActivity.TAG, "ruta recibida oncReate latDestino" + latDestino);
		Log.d(TaxiActivity.TAG, "ruta recibida oncReate lngDestino" + lngDestino);
		if ((latDestino != -1) && (lngDestino != -1)) {
			this.routeToCoordinates(lngDestino, latDestino);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;

	}

	@Override
	public void onDestroy() {
		// Final teardown follows onPause but also unbinds and stops the service, cancels a posted
		// notification and unregisters the finish receiver. sensorManager is unregistered but not
		// nulled here.
		super.onDestroy();
		// metodos encargados de finalizar los listeners y tareas cuando la app
		// se cierra
		if (locationProvider != null && locationProvider.isRunning()) {

			locationProvider.stop(false);

		}

		if (sensorManager != null) {

			sensorManager.unregisterListener(this);

		}

		if (isServiceRunning()) {
			this.unbindConsultaService();
			// Advise the Server of our 'deactivation'
			ConsultaPosicion.estadoConexion = "1";
			stopService(new Intent(this, ConsultaPosicion.class));

		}

		NotificationManager noMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		noMan.cancel(1011);

		this.unregisterFinishReceiver();

	}

	@Override
	protected void onNewIntent(Intent destIntent) {
		// Storing the new intent lets the following onResume read route extras from the latest
		// intent instead of the one that created the activity.
		this.setIntent(destIntent);
	}

	@Override
	public void onPause() {
		// Receivers are nulled after being unregistered, so onResume registers fresh ones. The
		// service interval rises to 22000 ms here, and onStop later sets 25000.
		super.onPause();

		if (locationProvider != null && locationProvider.isRunning()) {

			locationProvider.stop(false);

		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		// desregistrar broadcast Receiver para terminar
		this.unregisterReceiver(positionReceiver);
		this.unregisterReceiver(messageReceiver);
		Log.d(TaxiActivity.TAG, "mqtt unregister");
		this.messageReceiver = null;
		this.positionReceiver = null;
		ConsultaPosicion.estadoConexion = "1";
		ConsultaPosicion.defaultInterval = 22000;

		this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the ConsultaPosicion state strings saved in onSaveInstanceState. Each is
		// applied only when it is neither null nor the text null.
		this.carreraPrefs = this.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
		TaxiServerClient.loadCarrera(this.carreraPrefs);

		String visible = savedInstanceState.getString("visible");
		// cargar estado visibilidad
		if ((visible != null) && (!visible.equals("null"))) {
			ConsultaPosicion.estadoInicial = visible;
			if (this.libreButton == null) {
				this.libreButton = (ImageView) this.findViewById(R.id.imageLibre);
			}
			if (ConsultaPosicion.estadoInicial.equals("1")) {
				libreButton.setImageResource(R.drawable.libre2);

				libreButton.setContentDescription(this.getString(R.string.libre));

			} else {
				libreButton.setImageResource(R.drawable.ocupado2);
				libreButton.setContentDescription(this.getString(R.string.ocupado));
			}

		}
		// cargar estado visibilidad compis

		String visibleCompis = savedInstanceState.getString("visibleCompis");

		// recuperar última posición seleccionada
		Double longitud = savedInstanceState.getDouble("posicionHasta.longitud");
		// getDouble returns 0 for an absent key, so the nonzero tests are what detect a missing
		// destination. A point exactly on the equator or the prime meridian is also skipped.
		Double latitud = savedInstanceState.getDouble("posicionHasta.latitud");

		if ((longitud != null) && (longitud.doubleValue() != 0) && (latitud != null) && (latitud.doubleValue() != 0)) {
			this.destination = new LatLng(latitud, longitud);
		}
		if ((visibleCompis != null) && (!visibleCompis.equals("null"))) {
			ConsultaPosicion.estadoActual = visibleCompis;

		}

		if (!hasValidUserData()) {
			// without a location yet, onLocationUpdate opens the code screen once one comes
			if (currentLocation != null) {
				this.openIntroducirCodigo(country, city, currentLocation.getLongitude(), currentLocation.getLatitude());
			}
		} else {

			// recuperamos el estado del boton SOS y cargamos su background
			String lanzarAlerta = savedInstanceState.getString("alarma");
			if ((lanzarAlerta != null) && (!lanzarAlerta.equals("null"))) {
				ConsultaPosicion.estadoAlarma = lanzarAlerta;
				ImageView iv = (ImageView) this.findViewById(R.id.imageSOS);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

				// Restores the SOS slider. "1" docks it left with the active image and calls
				// launchAlert(1) again; any other value docks it right and clears the alarm.
				if ("1".equals(lanzarAlerta)) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					lp.leftMargin = 1;
					iv.setImageResource(R.drawable.sos);

					this.launchAlert(1);
				} else {

					// pulsado el boton
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
					lp.leftMargin = 1;
					iv.setImageResource(R.drawable.sos2);
					this.clearAlert();
				}

				iv.setLayoutParams(lp);

			}

		}
	}

	@Override
	public void onResume() {
		// Reloads settings and the refresh interval, and re-registers the receivers onPause
		// dropped. It then builds or removes the carrera panel according to the stored carrera,
		// restarts location tracking, and requests the intent's route once a carrera has started.
		Log.d(TaxiActivity.TAG, "hola Entramos onresume");
		super.onResume();
		Intent intent = this.getIntent();
		float latDestino = intent.getFloatExtra("com.localize.pro.taxi.RUTA.LAT", -1);
		float lngDestino = intent.getFloatExtra("com.localize.pro.taxi.RUTA.LNG", -1);

		ConsultaPosicion.estadoConexion = "0";
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// refresco del mapa por defecto
		ConsultaPosicion.defaultInterval = Integer.valueOf(this.prefs.getString("refresco", "5000"));
		TaxiActivity.refreshInterval = (ConsultaPosicion.defaultInterval / 2) + 1;

		this.carreraPrefs = this.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
		city = this.carreraPrefs.getString("ciudad", "");
		country = this.carreraPrefs.getString("pais", "");
		// Set on every resume so the static resources used by MarkerManager come from the live
		// activity.
		MarkerManager.resources = this.getResources();

		// Preferencias. Si modificado, recargarlas

		this.loadPreferences(this.prefs);

		// A fresh listener is created on each resume and unregistered in onPause, so only one is
		// registered at a time.
		this.prefsListener = new PreferencesChangeListener(this);

		this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		ConsultaPosicion.defaultInterval = Integer.valueOf(this.prefs.getString("refresco", "5000"));
		TaxiActivity.refreshInterval = (ConsultaPosicion.defaultInterval / 2) + 1;

		initialCameraPending = true;
		Log.d(TaxiActivity.TAG, "iniciar actividad desde onResume");
		if (messageReceiver == null) {

			messageReceiver = new MessageReceiver(this);
			IntentFilter filter = new IntentFilter("com.syrelio.localize.pro.MSGRECVD");
			registerReceiver(messageReceiver, filter);
			Log.d(TaxiActivity.TAG, "mqtt registardo en onresume");
		}

		if (this.positionReceiver == null) {

			this.positionReceiver = new PositionsReceiver(this);
			IntentFilter intentFilter = new IntentFilter("com.syrelio.localize.pro.LOCALIZE_POSICIONES");
			this.registerReceiver(this.positionReceiver, intentFilter);
		}

		// A stored carrera rebuilds the panel only while estadoInicial is "1". With none stored,
		// the panel is removed and, on the same screens as in createAddressLayout, the map frame
		// returns to full size.
		Carrera carrera = TaxiServerClient.loadCarrera(this.carreraPrefs);
		Log.d(TaxiActivity.TAG, "comprobamos carrera");
		if (carrera != null) {
			if ("1".equals(ConsultaPosicion.estadoInicial)) {
				Log.d(TaxiActivity.TAG, "creamos layaut " + carrera.getRideId());
				this.createAddressLayout(carrera.getCitizenPhoto(), carrera.getCitizenVotes(), String.valueOf(carrera.getCitizenId()), carrera.getCitizenName());
				// carrera panel
			}
		} else {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_lineal);
			layout.removeView(this.findViewById(R.id.direccionCarreraCompleta));
			if (((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
					&& this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				FrameLayout layoutRoot = (FrameLayout) this.findViewById(R.id.layout_root);
				layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		this.startLocationTracking();

		// BOTON CENTRADO EN MAPA

		// Imagen boton localizacion actual (como pequeno teril GPS)
		ImageView iv = (ImageView) this.findViewById(R.id.imageLoc);
		iv.setOnClickListener(new CenterMapClickListener(this));

		Log.d(TaxiActivity.TAG, "ruta recibida latDestino" + latDestino);
		Log.d(TaxiActivity.TAG, "ruta recibida lngDestino" + lngDestino);
		// Unlike in onCreate, the route is requested here only while estadoInicial is "1".
		if ((latDestino != -1) && (lngDestino != -1) && "1".equals(ConsultaPosicion.estadoInicial)) {
			this.routeToCoordinates(lngDestino, latDestino);

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The destination is written only when set, which matches the zero test in
		// onRestoreInstanceState.
		savedInstanceState.putString("visible", ConsultaPosicion.estadoInicial);
		savedInstanceState.putString("visibleCompis", ConsultaPosicion.estadoActual);
		savedInstanceState.putString("alarma", ConsultaPosicion.estadoAlarma);
		if (this.destination != null) {
			savedInstanceState.putDouble("posicionHasta.longitud", destination.longitude);
			savedInstanceState.putDouble("posicionHasta.latitud", destination.latitude);
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The first event only sets a start time 3000 ms ahead and is discarded. After that,
		// readings are used only once that time has passed and a map exists, and unreliable
		// readings are ignored. Each sensor keeps its latest copy; once both exist they give a
		// rotation matrix, and its first orientation value, in radians from north, becomes
		// azimuth.
		if (sensorStartTime == 0) {
			sensorStartTime = System.currentTimeMillis() + 3000l;

		} else if (System.currentTimeMillis() > sensorStartTime && map != null) {

			float[] rotationMatrix = new float[16];
			float[] orientationValues = new float[16];

			if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:

					gravityValues = event.values.clone();
					break;

				case Sensor.TYPE_MAGNETIC_FIELD:

					geomagneticValues = event.values.clone();
					break;

				default:
					break;
				}
				if (geomagneticValues != null && gravityValues != null) {
					boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);

					if (success) {

						SensorManager.getOrientation(rotationMatrix, orientationValues);

					}

					azimuth = (double) orientationValues[0];
				}
			}
		}
	}

	/**
	 * With estadoInicial "1", the stored carrera goes to FinCarreraActivity. Otherwise the route
	 * is hidden and a progress dialog is shown once. A stored carrera then has its panel removed
	 * and is started on a new thread; with none stored, a new one is created on a thread.
	 */
	public void onStartCarreraClick(ImageView iv) {

		this.carreraPrefs = this.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);

		Carrera carrera = TaxiServerClient.loadCarrera(this.carreraPrefs);

		if ("1".equals(ConsultaPosicion.estadoInicial)) {
			this.openFinCarreraActivity(carrera);
		} else {
			// ocultar ruta

			this.routeLine = null;

			if (this.carreraDialog == null) {
				// dialogo mientras se inicia la carrera
				this.carreraDialog = ProgressDialog.show(this, this.getString(R.string.empezar_carrera),
						this.getString(R.string.progreso_empezar_carrera));
			}

			if (carrera != null) {
				LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_lineal);
				layout.removeView(this.findViewById(R.id.direccionCarreraCompleta));
				if (((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
						&& this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					FrameLayout layoutRoot = (FrameLayout) this.findViewById(R.id.layout_root);
					layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				this.routeLine = null;

				Thread t = new Thread(new StartCarreraRunnable(this, carrera, iv));
				t.start();
			} else {
				Thread t = new Thread(new CrearCarreraRunnable(this));
				t.start();
			}
		}

	}

	void bindConsultaService() {
		// boundToService is set as soon as bindService is requested, before the connection
		// callback arrives, so unbindConsultaService can undo the binding either way.
		this.bindService(new Intent(this, ConsultaPosicion.class), serviceConnection, Context.BIND_AUTO_CREATE);
		this.boundToService = true;
		Log.d(TaxiActivity.TAG, "Binding.");
	}

	/**
	 * Unbinds from the ConsultaPosicion service
	 */
	void unbindConsultaService() {
		if (this.boundToService) {
			// Before unbinding, a message with what = 2 and the reply messenger is sent, but only
			// when a service messenger exists. A RemoteException is ignored and unbinding
			// continues.
			if (serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}
			unbindService(serviceConnection);
			this.boundToService = false;
			Log.d(TaxiActivity.TAG, "Unbinding.");
		}
	}

	@Override
	protected void selectDrawerItem(int position) {
		// run the selected option, mark the item and close the drawer
		switch (position) {
		// Position 1 and any index above 6 run no action, but the item is still checked and the
		// drawer closed.
		case 0:
			lanzarRegistrate(null);
			break;
		case 2:

			this.lanzarPreferencias(null);
			break;

		case 3:

			this.lanzarContactenos(null);
			break;

		case 4:

			this.lanzarAcercaDe(null);
			break;

		case 5:

			this.lanzarAyuda(null);
			break;

		case 6:

			this.finishAllActivities();
			break;
		default:
			break;
		}

		this.drawerList.setItemChecked(position, true);
		this.drawerLayout.closeDrawer(drawerList);

	}

	@Override
	public void lanzarPreferencias(View view) {
		Intent i = new Intent(this, Preferencias.class);

		this.startActivity(i);
	}

	public void lanzarVisibilidad(View view) {

		// Accion acciones visibilidad(libre u ocupado)
		if (ConsultaPosicion.estadoActual.equals("0")) {

			ConsultaPosicion.estadoActual = "1";

		} else {
			ConsultaPosicion.estadoActual = "0";
		}

		// The toggle turns "0" into "1" and any other value into "0". launchAlert(0) is skipped
		// while an alarm is active, because it would reset estadoAlarma to "0".
		if (!"1".equals(ConsultaPosicion.estadoAlarma)) {
			launchAlert(0);
		}

	}

	@Override
	public void onStop() {
		// Runs after onPause, so its 25000 ms interval replaces the 22000 set there. The listener
		// is unregistered again, but sensorManager is not nulled.
		super.onStop();

		if (locationProvider != null && locationProvider.isRunning()) {

			locationProvider.stop(false);

		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		ConsultaPosicion.estadoConexion = "1";

		// tiempo refresco mapa
		ConsultaPosicion.defaultInterval = 25000;

	}

	@Override
	public void onCarreraAccepted(Carrera carrera) {

		// A non-null carrera is saved to mis_prefs first, so onResume and onStartCarreraClick can
		// load it again. The panel appears only while estadoInicial is "1", and a route to the
		// pickup point is requested with longitude first. A null carrera removes the panel and
		// restores the map frame.
		if (carrera != null) {
			if (this.carreraPrefs == null) {
				this.carreraPrefs = this.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
			}
			TaxiServerClient.saveCarrera(this.carreraPrefs, carrera);

			if ("1".equals(ConsultaPosicion.estadoInicial)) {
				Log.d(TaxiActivity.TAG, "creamos layaut " + carrera.getRideId());
				this.createAddressLayout(carrera.getCitizenPhoto(), carrera.getCitizenVotes(), String.valueOf(carrera.getCitizenId()), carrera.getCitizenName());
				// carrera panel
			}

			// coordenadas del cliente = lugar de recogida.

			this.routeToCoordinates(carrera.getLongitude().floatValue(), carrera.getLatitude().floatValue());
		} else {
			// clean all of the panel
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_lineal);
			layout.removeView(this.findViewById(R.id.direccionCarreraCompleta));
			if (((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
					&& this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				FrameLayout layoutRoot = (FrameLayout) this.findViewById(R.id.layout_root);
				layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}

	// request a route to a specific destination

	public void fetchRouteTo(LatLng dest) {
		Log.d(TaxiActivity.TAG, "obtengo ruta");
		// Without a location yet there is no origin; onResume asks again for the intent's route.
		if (currentLocation == null) {
			return;
		}
		// origin and destination are set before RouteTask starts, and the task receives this
		// activity.
		origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		destination = dest;
		new RouteTask(this).execute();

	}

	/**
	 * Takes longitude first and latitude second, while LatLng takes them in the opposite order.
	 */
	public void routeToCoordinates(float lng, float lat) {
		Log.d(TaxiActivity.TAG, "obtengo ruta");
		this.fetchRouteTo(new LatLng(lat, lng));

	}

	// metodo encargado de abrir CarreraActivity con la carrera recibida
	public void openCarreraActivity(Carrera carrera) {

		// currentLocation must be non-null here. Country, city and address are passed as they
		// stand, possibly empty.
		Intent intent = new Intent(this, CarreraActivity.class);

		intent.putExtra("com.syrelio.localize.pro.CARRERA", carrera);
		intent.putExtra("com.syrelio.localize.pro.PAIS", this.country);
		intent.putExtra("com.syrelio.localize.pro.CIUDAD", this.city);

		intent.putExtra("com.syrelio.localize.pro.LNG", currentLocation.getLongitude());

		intent.putExtra("com.syrelio.localize.pro.LAT", currentLocation.getLatitude());
		intent.putExtra("com.syrelio.localize.pro.DIRECCION", address);

		this.startActivity(intent);
	}

	/**
	 * Open the dialog to introduce the code which identifies the user
	 * 
	 * @param country
	 *            the country where the user is located
	 * @param city
	 *            the city where the user is located
	 * @param lng
	 *            the geographical longitude of the user
	 * @param lat
	 *            the geographical latitude of the user
	 */
	public void openIntroducirCodigo(String country, String city, double lng, double lat) {

		// Does not finish this activity, so it stays underneath the code screen.
		Intent intent = new Intent(this, IntroducirCodigo.class);

		intent.putExtra("com.syrelio.localize.pro.PAIS", country);
		intent.putExtra("com.syrelio.localize.pro.CIUDAD", city);

		intent.putExtra("com.syrelio.localize.pro.LNG", lng);

		intent.putExtra("com.syrelio.localize.pro.LAT", lat);

		this.startActivity(intent);

	}

	@Override
	public void onWifiDisabled() {
		// Same show-once pattern as onGpsDisabled, using the verWifi flag.
		if (this.defaultPrefs.getBoolean("verWifi", true)) {

			Message msg = this.wifiHandler.obtainMessage();
			msg.arg1 = 1;
			wifiHandler.sendMessage(msg);
			SharedPreferences.Editor editor = this.defaultPrefs.edit();
			editor.putBoolean("verWifi", false);
			editor.commit();

		}

	}

	// metodo encargado de abrir FinCarreraActivity con la carrera guardada

	public void openFinCarreraActivity(Carrera carrera) {

		// Takes the same extras as openCarreraActivity. carrera is whatever loadCarrera returned
		// in onStartCarreraClick.
		Intent intent = new Intent(this, FinCarreraActivity.class);

		intent.putExtra("com.syrelio.localize.pro.CARRERA", carrera);
		intent.putExtra("com.syrelio.localize.pro.PAIS", this.country);
		intent.putExtra("com.syrelio.localize.pro.CIUDAD", this.city);

		intent.putExtra("com.syrelio.localize.pro.LNG", currentLocation.getLongitude());

		intent.putExtra("com.syrelio.localize.pro.LAT", currentLocation.getLatitude());
		intent.putExtra("com.syrelio.localize.pro.DIRECCION", address);

		this.startActivity(intent);
	}

	/**
	 * Parses a given String containing a JSON and, when it announces a new
	 * carrera, opens the CarreraActivity with it.
	 * 
	 * @param jsonInString
	 *            the String encoded in json
	 */
	public void handleCarreraMessage(String jsonInString) {

		// Only a JSON object whose accion is crear_carrera opens CarreraActivity, and the Carrera
		// is built from the whole original string. A missing accion or a failing Carrera
		// constructor is logged by the inner catch; text that is not a JSON object is logged by
		// the outer one.
		if (jsonInString != null) {

			try {

				JSONObject jsonResponse = new JSONObject(jsonInString);

				if (jsonResponse != null && !jsonResponse.equals("") && !jsonResponse.equals("null")) {
					try {
						String resCarrera = jsonResponse.getString("accion");
						if ("crear_carrera".equals(resCarrera)) {

							this.openCarreraActivity(new Carrera(jsonInString));
						}
					} catch (Exception e) {
						Log.e(TaxiActivity.TAG, "error", e);
					}

				}

			} catch (Exception e) {
				Log.e(TaxiActivity.TAG, "ERROR al mostrar la carrera", e);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drives the SOS slider with the raw screen x. On down the image jumps to the finger and
		// shows the active image, on move it follows the finger, and on release a 120 px threshold
		// decides the outcome. Returning true consumes every event, so no click reaches the view.
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		int finalX = (int) event.getRawX();

		RelativeLayout.LayoutParams lp;
		ImageView iv;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:

			// guardar posiciones del dedo y layout

			iv = (ImageView) v;
			lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			lp.leftMargin = finalX;
			iv.setImageResource(R.drawable.sos);

			iv.setLayoutParams(lp);
			break;
		case MotionEvent.ACTION_MOVE:

			// actualizar Layout izquierdo
			iv = (ImageView) v;
			lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			lp.leftMargin = finalX;
			iv.setLayoutParams(lp);

			break;
		case MotionEvent.ACTION_UP:

			iv = (ImageView) v;
			lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

			// Released right of 120 px, for example at x = 300: the slider docks right with the
			// idle image and the alarm is cleared. At 120 or less, for example at x = 80: it docks
			// left and launchAlert(1) starts the alarm.
			if (finalX > 120) {

				// pulsado el boton
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				lp.leftMargin = 1;
				iv.setImageResource(R.drawable.sos2);
				this.clearAlert();
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				lp.leftMargin = 1;
				iv.setImageResource(R.drawable.sos);

				this.launchAlert(1);
			}

			iv.setLayoutParams(lp);

			break;
		default:
			break;
		}
		return true;
	}

}
