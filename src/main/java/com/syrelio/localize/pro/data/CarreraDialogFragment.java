/*
 * Dialog fragment that shows one ride: its address and notes, the citizen's rating and photo, and
 * accept and cancel buttons when the ride is selected. Callers fill the public fields through the
 * chained setters before the dialog is created, and onAttach binds the host activity, which must
 * implement CarreraListener. The buttons start AcceptCarreraTask or CancelCarreraTask on new
 * threads. Those tasks read the fragment's fields directly and post result runnables back through
 * the activity to showAcceptDialog or showErrorDialog, so infoDialog, progressDialog and
 * alertDialog are shared between the UI thread and the tasks.
 */
package com.syrelio.localize.pro.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.activity.IntroducirCodigo;
import com.syrelio.localize.pro.service.TaxiServerClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CarreraDialogFragment extends DialogFragment {
	/**
	 * Log tag that the helper tasks and runnables in this package also use.
	 */
	public static final String TAG = CarreraDialogFragment.class.getName();

	/**
	 * Set in onAttach from the host activity; notified on accept by AcceptCarreraTask and
	 * AcceptDialogListener.
	 */
	CarreraListener listener;
	
	/**
	 * Holds the latest result dialog from showAcceptDialog so that AcceptCarreraTask can cancel
	 * the success dialog after its three-second pause.
	 */
	AlertDialog alertDialog = null;
	
	/**
	 * Ride shown by this dialog; it must be set before onCreateDialog, which dereferences it
	 * without a null check.
	 */
	public Carrera carrera;
	/**
	 * Session, position, country, code and city are sent with every accept and cancel request and
	 * reused when the user is registered again; the float coordinates widen to double there.
	 */
	public UserProfile session;
	public float lat;
	public float lng;
	public String pais;
	public String codigo;
	public String ciudad;
	
	/**
	 * Host activity cached in onAttach; every dialog, string lookup and runOnUiThread call here
	 * goes through it.
	 */
	Activity activity;
	/**
	 * Built in onCreateDialog; the button listeners and result handlers cancel it to close the
	 * ride view.
	 */
	public Dialog infoDialog;
	/**
	 * Created in acceptCarrera and dismissed by AcceptCarreraTask once the server replies.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Filled asynchronously by ImageLoadTask2 when the photo download finishes.
	 */
	public ImageView profileImage;

	/**
	 * Each setter returns this, so the fragment can be configured in one chained expression before
	 * it is shown.
	 */
	public CarreraDialogFragment setCarrera(Carrera carrera){
		this.carrera = carrera;
		return this;
	}
	
	public CarreraDialogFragment setSession(UserProfile session){
		this.session = session;
		return this;
	}
	
	public CarreraDialogFragment setCiudad(String ciudad) {
		this.ciudad = ciudad;
		return this;
	}
	
	public CarreraDialogFragment setPais(String pais) {
		this.pais = pais;
		return this;
	}
	
	public CarreraDialogFragment setCodigo(String codigo) {
		this.codigo = codigo;
		return this;
	}
	
	public CarreraDialogFragment setLat(float lat) {
		this.lat = lat;
		return this;
	}
	
	public CarreraDialogFragment setLng(float lng) {
		this.lng = lng;
		return this;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement CarreraListener fails here at attach time, with a message
		// naming the activity, rather than later on accept.
		try {
			this.listener = (CarreraListener) activity;
			this.activity = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CarreraListener");
		}
	}
	



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		this.setShowsDialog(true);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View v = activity.getLayoutInflater().inflate(
				R.layout.info_window_layout, null);

		TextView tvDireccion = (TextView) v.findViewById(R.id.info_calle);
		profileImage = (ImageView) v.findViewById(R.id.info_imageProfile);
		RatingBar rating = (RatingBar) v.findViewById(R.id.info_rating);
		
		
		Log.d(TAG, "direcc " + carrera.getAddress() + " - " + carrera.getNotes());
		tvDireccion.setText(carrera.getAddress() + " - " + carrera.getNotes());
		
		// Rides without citizen votes fall back to a rating of 2.5.
		Double votes = carrera.getCitizenVotes();
		Log.d(TAG, "info " + votes);
		if (votes!=null){
			rating.setRating(votes.floatValue());
		} else {
			rating.setRating(2.5f);
		}
		
		String citizenPhoto = carrera.getCitizenPhoto();
		Log.d(TAG, "info " + citizenPhoto);
		if (citizenPhoto != null) {
			String photoUrl = citizenPhoto.replaceAll("public://", "http://ride-service.example/sites/default/files/");
			new ImageLoadTask2(this).execute(photoUrl);
		} else {
			profileImage.setImageResource(R.drawable.icono_perfil_0);
		}

		Log.d(TAG, "mostrarBotones es "+carrera.isSelected());
		boolean mostrarBotones = carrera.isSelected();
		// Only a selected ride gets the accept and cancel buttons; otherwise the whole button row
		// is removed from the address layout.
		if (mostrarBotones) {
			Button buttonCancelar =
					(Button) v.findViewById(R.id.info_buttonCancelar);
			buttonCancelar.setOnClickListener(new CancelButtonListener(this));
			Button buttonAceptar =
					(Button) v.findViewById(R.id.info_buttonAceptar);
			buttonAceptar.setOnClickListener(new AcceptButtonListener(this));
		} else {
			LinearLayout layoutDireccion =
					(LinearLayout) v.findViewById(R.id.linear_direccion);
			View linearBotones = v.findViewById(R.id.linear_botones);
			layoutDireccion.removeView(linearBotones);
		}
		builder.setView(v);
		
	    infoDialog = builder.create();
	    return infoDialog;
	}
	
	@Override
	public void onDestroyView() {
		 // For a retained instance the dismiss message is cleared first, so destroying the view on
		 // recreation does not dismiss the fragment's dialog.
		 if (getDialog() != null && getRetainInstance())
		        getDialog().setDismissMessage(null);
		    super.onDestroyView();
	}
	
	/**
	 * A result of 1 is only logged. Any other code is posted to the UI thread, because
	 * registerUser runs on a task's worker thread, and is shown by showErrorDialog.
	 */
	private void handleResult(int result, String pais, String ciudad, double lng, double lat){

		if (result==1) {
			Log.d(TAG, "esta seteado");
		} else {
			
			activity.runOnUiThread(new Thread(new ShowResultRunnable(this, result, pais, ciudad, lng, lat)));
		}
	}
	
	/**
	 * Blocking server call, invoked by AcceptCarreraTask and CancelCarreraTask on their worker
	 * threads after a "-2" reply; the integer result goes to handleResult.
	 */
	final void registerUser(String identificacion, String pass, String pais, String ciudad, double lng, double lat, String nombre){
		TaxiServerClient taxiServerClient = new TaxiServerClient(this.activity);
		int result = taxiServerClient.registerUser(identificacion, pass, pais, ciudad, lng, lat, nombre);
		handleResult(result, ciudad, pais, lng, lat);
	}
	
	
	/**
	 * Muestra el resultado de accept carrera en un dialogo al usuario
	 * @param ok true si es ok, false en caso contrario
	 * @param direccion direccion de la carrera
	 * @param errorMessage causa del error, solo se muestra si no es ok
	 */
	void showAcceptDialog(boolean ok, String direccion, String errorMessage){
		String msg;
		Context context = activity;
		// Both branches store the dialog in alertDialog. Only the success button notifies the
		// listener, via AcceptDialogListener; the error button's CloseDialogListener just closes
		// both dialogs.
		if (ok){
			String titulo = context.getString(R.string.titulo_carrera_aceptada);
			msg = context.getString(R.string.mensaje_carrera_aceptada, direccion);
			alertDialog = new AlertDialog.Builder(context)
							.setCancelable(true)
							.setIcon(android.R.drawable.ic_dialog_alert) 
				            .setTitle(titulo)
				            .setMessage(msg)
				            .setPositiveButton(context.getString(R.string.aceptar), new AcceptDialogListener(this))
				            .show();
		} else {
			String titulo = context.getString(R.string.titulo_carrera_error);
			msg = context.getString(R.string.mensaje_carrera_error, errorMessage);
			alertDialog = new AlertDialog.Builder(context)
							.setCancelable(true)
							.setIcon(android.R.drawable.ic_dialog_alert) 
				            .setTitle(titulo)
				            .setMessage(msg)
				            .setPositiveButton(context.getString(R.string.aceptar), new CloseDialogListener(this))
				            .show();
		}
		
	}
	/**
	 * Maps registration result codes to dialogs: -1 is an invalid code, with a button that opens
	 * code entry; -2 is an expired code with a linked web address; -3 is an unvalidated code with
	 * a linked email; -4 is a connection failure; -5 is an app error with a button that only
	 * closes it. Other codes show nothing.
	 */
	void showErrorDialog(int result, final String pais, final String ciudad, 
			final double lng, final double lat) {
		
		if (result==-1){
			new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert) 
		            .setTitle(activity.getString(R.string.validacion))
		            .setMessage(activity.getString(R.string.codigoNoValido))
		            .setPositiveButton(activity.getString(R.string.aceptar), new RetryClickListener(this, pais, ciudad, lng, lat))
		            .show();
		} else if (result==-2){
			TextView tv = new TextView(activity);
			
			// The link text is indented by six spaces and Linkify turns the address into a span;
			// LinkMovementMethod is what makes that span respond to taps.
			SpannableString s1 = new SpannableString("      " + activity.getString(R.string.web)+ "\n");
			Linkify.addLinks(s1, Linkify.WEB_URLS);
			SpannableString s2 = new SpannableString(activity.getString(R.string.codigoCaducado)+" ");
			tv.setText(TextUtils.concat(s2, s1));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			new AlertDialog.Builder(activity)
									.setCancelable(true)
									.setIcon(android.R.drawable.ic_dialog_alert) 
									.setTitle(activity.getString(R.string.validacion))
									.setView(tv)
									.show();
		} else if (result==-3) {
			TextView tv = new TextView(activity);
			SpannableString s1 = new SpannableString("      " + activity.getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(s1, Linkify.EMAIL_ADDRESSES);
			SpannableString s2 = new SpannableString(activity.getString(R.string.codigoNoValidado)+" ");
			tv.setText(TextUtils.concat(s2, s1));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setIcon(android.R.drawable.ic_dialog_alert) 
            .setTitle(activity.getString(R.string.validacion))
			.setView(tv)
            .show();
		} else if (result==-4){
			new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_alert) 
		            .setTitle(activity.getString(R.string.falloConexion))
		            .setMessage(activity.getString(R.string.conexionInternet)+ "\n")
		            .show();
		} else if (result == -5){
			TextView tv = new TextView(activity);
			SpannableString s1 = new SpannableString("      " +
					activity.getString(R.string.correoLocalize) + "\n");
			Linkify.addLinks(s1, Linkify.EMAIL_ADDRESSES);
			SpannableString s2 = new SpannableString(
					activity.getString(R.string.falloError)+ "\n");
			tv.setText(TextUtils.concat(s2, s1));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setIcon(android.R.drawable.ic_dialog_alert) 
            .setTitle(activity.getString(R.string.errorApp))
            .setView(tv)
            .setPositiveButton(activity.getString(R.string.salir), new DismissClickListener(this))
            .show();
		}
	}
	
	/**
	 * Opens the code entry activity with country, city and coordinates as namespaced extras; it is
	 * reached from the retry button of the -1 dialog.
	 */
	public void openCodigoActivity(String pais, String ciudad, double lng, double lat){
		Intent intent = new Intent(activity, IntroducirCodigo.class);
		intent.putExtra("com.syrelio.localize.pro.PAIS", pais);
		intent.putExtra("com.syrelio.localize.pro.CIUDAD", ciudad);
		intent.putExtra("com.syrelio.localize.pro.LNG", lng);
		intent.putExtra("com.syrelio.localize.pro.LAT", lat);
		startActivity(intent);
	}
	
	
	void cancelCarrera(Carrera carrera){
		// Runs on a new thread because the server call blocks; unlike accept, no progress dialog
		// is shown.
		Thread thread = new Thread(new CancelCarreraTask(this, carrera));
		thread.start();

	}

	/**
	 * Envia al servidor una peticion para aceptar la carrera. Si la respuesta es OK cierra el dialog, en caso
	 * de que sea -2 reintenta hacer el login. En otro caso no cierra el dialogo y muestra un mensaje de error.
	 * @param carrera carrera a aceptar
	 */
	void acceptCarrera(Carrera carrera){
		// The progress dialog is shown on the UI thread before the task starts, and the task
		// dismisses it when the server replies.
		progressDialog = ProgressDialog.show(activity, activity.getString(R.string.aceptar_carrera),
				activity.getString(R.string.progreso_aceptar_carrera));
		Log.d(TAG, "aceptandocarrera" + carrera.getRideId());
		Thread thread = new Thread(new AcceptCarreraTask(this, carrera));
		thread.start();

	}
	

	/**
	 * Blocking download used by ImageLoadTask2. It decodes the response body through StreamWrapper
	 * and returns null if anything throws; the connection is disconnected in finally whenever it
	 * was opened.
	 */
	static Bitmap downloadBitmap(String url) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			urlConnection.setUseCaches(true);
			InputStream inputStream = urlConnection.getInputStream();
			return BitmapFactory.decodeStream(new StreamWrapper(inputStream));
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}

}
