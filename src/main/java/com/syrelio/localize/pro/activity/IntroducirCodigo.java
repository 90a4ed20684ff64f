/*
 * Registers a device with a mail address and a code. Country, city and coordinates come from the
 * launching intent. startValidation shows a progress dialog and starts CodigoVerifyRunnable on a
 * new thread. sendUserRegistration posts all fields Base64 encoded, maps the JSON reply to a
 * status, and stores the returned credentials when the status is 1. handleResult then opens
 * TaxiActivity, or posts the error status through CodigoRunnable. showErrorDialog builds one
 * dialog for each status from -1 to -5.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Commits registration data to the taxi-server and enforces validation by
 * uploading and verifying the registration code. After successful validation it
 * is redirected to TaxiActivity.
 */
public class IntroducirCodigo extends Activity {

	/**
	 * Never set in onCreate; the save and restore hooks look up EditText01 on first use.
	 */
	EditText mailField;
	/**
	 * Bound in onCreate and looked up again by the save and restore hooks if still null.
	 */
	EditText codeField;
	CheckBox showPasswordCheckBox;

	/** Displayed while send/verify processes run. */
	private ProgressDialog progressDialog = null;

	/**
	 * Overwritten in onCreate from the intent. getStringExtra yields null for a missing extra, and
	 * a null here makes getBytes() throw in sendUserRegistration, which the generic catch reports
	 * as -4 or -5.
	 */
	private String city = "NADA";
	private String country = "NADA";
	/**
	 * 0 is both the field default and what onCreate stores when the intent has no coordinate, so
	 * 0.0 is then sent.
	 */
	private double longitude = 0;
	private double latitude = 0;
	/**
	 * Android ID followed by the current time as ddMMyyyyHHmmss; saved with the credentials after
	 * a successful registration.
	 */
	String deviceStamp = "";

	// initializing screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		country = intent.getStringExtra("com.syrelio.localize.pro.PAIS");
		city = intent.getStringExtra("com.syrelio.localize.pro.CIUDAD");
		longitude = intent.getDoubleExtra("com.syrelio.localize.pro.LNG", 0);
		latitude = intent.getDoubleExtra("com.syrelio.localize.pro.LAT", 0);
		Log.d("IntroducirCodigo",
				"IntroducirCodigo onCreate ");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss",
				Locale.getDefault());
		deviceStamp = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID)
				+ sdf.format(new Date());

		setContentView(R.layout.introducircodigo);
		codeField = (EditText) findViewById(R.id.TextViewCodigo04);

		// The show-password checkbox is optional in the layout, so its listener is attached only
		// when the view exists.
		if (findViewById(R.id.cbShowPwd) != null) {
			showPasswordCheckBox = (CheckBox) findViewById(R.id.cbShowPwd);
			showPasswordCheckBox
					.setOnCheckedChangeListener(new CodigoPasswordToggleListener(
							this));
		}
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new CodigoSubmitListener(this));

	}

	/**
	 * Consulted only after a failed request, to separate -4 (no active network) from -5; a network
	 * that is still connecting counts as available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/** Creates AlertDialogs for different error messages. */
	final void showErrorDialog(int errorStatus) {
		// error for invalid registration code
		if (errorStatus == -1) {
			// Only -1 and -5 get a button; the -2, -3 and -4 dialogs are closed by cancelling, and
			// any status outside -1 to -5 shows nothing.
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.validacion))
					.setMessage(getString(R.string.codigoNoValido))
					.setPositiveButton(getString(R.string.aceptar),
							new CodigoNoopListener(this)).show();
		} else if (errorStatus == -2) {
			// error for expired registration code
			TextView msg = new TextView(this);
			SpannableString second = new SpannableString("      "
					+ getString(R.string.web) + "\n");
			// Linkify marks the web string as a URL span and LinkMovementMethod makes it tappable;
			// the six leading spaces indent that second line.
			Linkify.addLinks(second, Linkify.WEB_URLS);
			CharSequence g = TextUtils
					.concat(new SpannableString(
							getString(R.string.codigoCaducado) + " "), second);
			msg.setText(g);
			msg.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.validacion)).setView(msg)
					.show();
		} else if (errorStatus == -3) {
			// error for a registration code that has not been validated
			TextView msg = new TextView(this);
			SpannableString second = new SpannableString("      "
					+ getString(R.string.correoLocalize) + "\n");
			// Statuses -3 and -5 both append the same linked contact address, matched as an email
			// address.
			Linkify.addLinks(second, Linkify.EMAIL_ADDRESSES);
			CharSequence g = TextUtils.concat(new SpannableString(
					getString(R.string.codigoNoValidado) + " "), second);
			msg.setText(g);
			msg.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.validacion)).setView(msg)
					.show();
		} else if (errorStatus == -4) {
			// error for no network connection
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.falloConexion))
					.setMessage(
							getString(R.string.conexionInternet) + "\n")
					.show();
		} else if (errorStatus == -5) {
			// unknown error - for example server not available
			TextView msg = new TextView(this);
			SpannableString second = new SpannableString("      "
					+ getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(second, Linkify.EMAIL_ADDRESSES);
			// Unlike -3, this message ends with a newline instead of a space, and the salir button
			// runs CodigoExitListener.
			CharSequence g = TextUtils.concat(new SpannableString(
					getString(R.string.falloError) + "\n"), second);
			msg.setText(g);
			msg.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.errorApp))
					.setView(msg)
					.setPositiveButton(getString(R.string.salir),
							new CodigoExitListener(this)).show();
		}
	}

	/**
	 * Sends registration data to the server and handles the result.
	 * 
	 * @param user
	 *            Mail address that will be submitted to the server.
	 * @param pass
	 *            Registration code that will be submitted to the server.
	 */
	final void sendUserRegistration(String user, String pass) {
		// A new client is made for each call; the finally block shuts its connection manager down
		// whether the request succeeds or throws.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpPost postAction = new HttpPost("https://rides.example/setUsuario.php");
		// Starts at -1 and keeps that value only when the reply is OK but idusuario decodes to an
		// empty string or the text null.
		int codigo = -1;
		try {
			// The capacity 2 is only an initial size; nine pairs are added. Each pair except
			// codificado is Base64 encoded with DEFAULT flags, which end the text with a line
			// break.
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
			parameters.add(new BasicNameValuePair(
					"tipousuario", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"pais", Base64.encodeToString(country.getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"ciudad", Base64.encodeToString(city.getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"lng", Base64.encodeToString(
							String.valueOf(longitude).getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"lat", Base64.encodeToString(
							String.valueOf(latitude).getBytes(), Base64.DEFAULT)));
			// The mail address is sent twice, as identificacion and as mail.
			parameters.add(new BasicNameValuePair(
					"identificacion", Base64.encodeToString(user.getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"mail", Base64.encodeToString(user.getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"pass", Base64.encodeToString(pass.getBytes(), Base64.DEFAULT)));
			parameters.add(new BasicNameValuePair(
					"codificado", "true"));
			postAction.setEntity(new UrlEncodedFormEntity(parameters));

			// Blocks until the server answers, so this method has to run on a worker thread;
			// Android refuses network calls on the main thread.
			HttpResponse response = client.execute(postAction);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line = null;
			// Lines are joined without separators; a body that is not one JSON object makes the
			// next line throw, which ends in -4 or -5.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			JSONObject jsonObject = new JSONObject(builder.toString());
			String registrationStatus = jsonObject.getString("respuesta");
			String userId;
			if ("OK".equals(registrationStatus)) {
				// All five fields are decoded before anything is stored, so a missing key throws
				// and nothing is saved.
				userId = new String(Base64.decode(
						jsonObject.getString("idusuario"), Base64.DEFAULT));
				String userToken = new String(Base64.decode(
						jsonObject.getString("token"), Base64.DEFAULT));
				String cve = new String(Base64.decode(
						jsonObject.getString("mosquitto"), Base64.DEFAULT));
				String photo = new String(Base64.decode(jsonObject.getString(
						"foto"), Base64.DEFAULT));
				String name = new String(Base64.decode(jsonObject.getString("nombre"), Base64.DEFAULT));

				// An empty or literal null id skips storage and leaves codigo at -1.
				if (userId != null && !userId.equals("")
						&& !userId.equals("null")) {
					CredentialsLoader credentialsStorage = new CredentialsLoader(
							this);
					credentialsStorage.open();
					credentialsStorage.clear();
					credentialsStorage.saveCredentials(userId, deviceStamp, user, pass,
							userToken, cve, photo, name);
					credentialsStorage.close();
					// 1 is the only success status; handleResult opens TaxiActivity for it.
					codigo = 1;
				}
			} else if ("-1".equals(registrationStatus)) {
				codigo = -1;
			} else if ("-2"
					.equals(registrationStatus)) {
				codigo = -2;
			} else if ("-3"
					.equals(registrationStatus)) {
				codigo = -3;
			} else {
				// Any respuesta other than OK, -1, -2 or -3 is reported as -5.
				codigo = -5;
			}

		} catch (ClientProtocolException e) {
			// Both catch blocks map the failure the same way: -4 without an active network,
			// otherwise -5.
			Log.e("IntroducirCodigo", "error obteniendo info" + e.getLocalizedMessage());
			if (!isNetworkAvailable()) {
				codigo = -4;
			} else {
				codigo = -5;
			}
		} catch (Exception e) {
			Log.e("IntroducirCodigo", "error obteniendo info " + e.getLocalizedMessage());
			if (!isNetworkAvailable()) {
				codigo = -4;
			} else {
				codigo = -5;
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Called on the same thread that ran the request, after the client has been shut down.
		handleResult(codigo);
	}

	private void handleResult(int codigo) {
		// The dialog is nulled after it is dismissed, so the next startValidation opens a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// finish() removes this screen, so Back from TaxiActivity does not return here.
		if (codigo == 1) {
			Intent i = new Intent(this, TaxiActivity.class);
			startActivity(i);
			finish();
		} else {
			// Error statuses reach the UI through CodigoRunnable, which carries the status value.
			runOnUiThread(new Thread(new CodigoRunnable(this, codigo)));
		}
	}

	/**
	 * Spawns a new thread that sends verification request to the server
	 * 
	 * @param user
	 *            User's email address
	 * @param pass
	 *            User's registration code
	 */
	public void startValidation(String user, String pass) {
		// A dialog that is still showing is reused, but every call starts another request thread.
		if (progressDialog == null) {
			progressDialog = ProgressDialog
					.show(this, getString(R.string.validacion),
							getString(R.string.validando));
		}
		Thread t = new Thread(new CodigoVerifyRunnable(this, user, pass));
		t.start();
	}

	/**
	 * Saves user's data before onDestroy.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (mailField == null) {
			mailField = (EditText) findViewById(R.id.EditText01);
		}
		if (codeField == null) {
			codeField = (EditText) findViewById(R.id.TextViewCodigo04);
		}
		// The keys mail and pass must match the ones onRestoreInstanceState reads.
		savedInstanceState.putString("mail", mailField.getText().toString());
		savedInstanceState.putString("pass", codeField.getText().toString());
	}

	/**
	 * Restores user's data after being destroyed.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String user = savedInstanceState.getString("mail");
		// Restore can run before any save has assigned the fields, so both views are looked up on
		// demand.
		if (mailField == null) {
			mailField = (EditText) findViewById(R.id.EditText01);
		}
		mailField.setText(user);
		String pass = savedInstanceState.getString("pass");
		if (codeField == null) {
			codeField = (EditText) findViewById(R.id.TextViewCodigo04);
		}
		codeField.setText(pass);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each open is paired with a close; the loader is opened a second time only to clear.
		CredentialsLoader registrationDataLoader = new CredentialsLoader(this);
		registrationDataLoader.open();
		UserProfile usr = registrationDataLoader.loadUserProfile();
		registrationDataLoader.close();
		// Runs on every resume, including the first one after onCreate, so a stored profile is
		// cleared before the user can submit.
		if (usr != null) {
			// a stored user exists: drop the stored registration credentials
			registrationDataLoader.open();
			registrationDataLoader.clear();
			registrationDataLoader.close();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
