package com.syrelio.localize.pro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.DatosUsuario;
import com.syrelio.localize.pro.data.MenuAdapter;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads registration data from the taxi-server and displays the current
 * information for the user's taxist account. Provides navigation to all other
 * views.
 */
public class Registro extends NavigationDrawerActivity {

	static final String TAG = Registro.class.getName();

	TextView nombreView;
	TextView apellido1View;
	TextView apellido2View;
	TextView mailView;
	TextView tfnoView;
	TextView fechaFinView;
	TextView ciudadView;
	TextView paisView;
	RatingBar ratingBar;
	DatosUsuario datosUsuario;
	TextView nameView;
	ImageView formImage;
	/** Displayed while loading process runs. */
	ProgressDialog progressDialog = null;

	/**
	 * Manages item selections in the navigation drawer.
	 * 
	 * @param position
	 *            what to do in the opened section
	 */
	@Override
	protected void selectDrawerItem(int position) {
		// Position 0 and any value above 6 fall to the default case and trigger no action.
		switch (position) {
		case 1:
			lanzarTaxi(null);
			break;
		case 2:
			lanzarPreferencias(null);
			break;
		case 3:
			lanzarContactenos(null);
			break;
		case 4:
			lanzarAcercaDe(null);
			break;
		case 5:
			lanzarAyuda(null);
			break;
		case 6:
			finishAllActivities();
			break;
		default:
			break;
		}
		// The clicked row is marked checked for every position, including those that trigger no
		// action.
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Spawns a new thread that requests the user's current registration data.
	 */
	public void sendData(String identificacion, String token) {
		// Each call starts its own request thread.
		Thread t = new Thread(new RegistroRegisterRunnable(this, identificacion,
				token));
		t.start();
	}

	/**
	 * Redirects the user to the screen for introducing the registration code.
	 */
	public void openIntroducirCodigo() {
		// The code-entry screen is opened without finishing this activity.
		Intent i = new Intent(this, IntroducirCodigo.class);
		startActivity(i);
	}

	/**
	 * Shows an error dialog with the contact address and an exit button.
	 */
	public void showLoadError() {
		// This dialog offers an exit button handled by RegistroFinishListener.
		TextView msg = new TextView(this);
		SpannableString second = new SpannableString("      "
				+ getString(R.string.correoLocalize) + "\n");
		Linkify.addLinks(second, Linkify.EMAIL_ADDRESSES);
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
						new RegistroFinishListener(this)).show();
	}

	/**
	 * Initializes the screen content and loads all user's registration data if
	 * available.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before setContentView and super.onCreate, and paired with
		// unregisterFinishReceiver in onDestroy.
		registerFinishReceiver();
		setContentView(R.layout.registrate);
		super.onCreate(savedInstanceState);

		// get items for the navigation drawer
		title = drawerTitle = getTitle();
		menuTitles = getResources().getStringArray(R.array.menu_array);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Set the adapter for the list view
		drawerList.setAdapter(new MenuAdapter(this,
				R.layout.lista_menu, menuTitles));
		// Set the list's click listener
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
		// Enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		drawerToggle = new RegistroDrawerListener(this,
				this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);

		CredentialsLoader loadAccountInfo = new CredentialsLoader(this);
		loadAccountInfo.open();
		UserProfile userProfile = loadAccountInfo.loadUserProfile();
		loadAccountInfo.close();

		// A missing profile or display name redirects without binding the views or starting a
		// load.
		if (userProfile == null || userProfile.getDisplayName() == null) {
			// if user is not logged in - redirect to introduce code activity
			openIntroducirCodigo();
		} else {
			// Shown before the request thread starts, so it is already visible when any result
			// arrives.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.obteniendoDatos),
					getString(R.string.obteniendoDatosServidor));
			nameView = (TextView) findViewById(R.id.name);
			nombreView = (TextView) findViewById(R.id.nombre);
			apellido1View = (TextView) findViewById(R.id.apellido1);
			apellido2View = (TextView) findViewById(R.id.apellido2);
			mailView = (TextView) findViewById(R.id.mail);
			tfnoView = (TextView) findViewById(R.id.tfno);
			fechaFinView = (TextView) findViewById(R.id.fechaFin);
			ciudadView = (TextView) findViewById(R.id.ciudad);
			paisView = (TextView) findViewById(R.id.pais);
			ratingBar = (RatingBar) findViewById(R.id.rating);
			formImage = (ImageView) findViewById(R.id.form_img);

			sendData(userProfile.getName(), userProfile.getEmail());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver();
	}

	// Downloads and return a bitmap given an image url.
	static Bitmap downloadBitmap(String url) {
		// Returns null on any failure: a bad URL, an I/O error, or data that BitmapFactory cannot
		// decode.
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setUseCaches(true);
			InputStream inputStream = urlConnection.getInputStream();
			return BitmapFactory.decodeStream(new WrappedInputStream(inputStream));
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			// The connection is always disconnected, including after a successful decode, because
			// decoding finishes before the return.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

}
