package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.service.TaxiServerClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinCarreraActivity extends Activity {

    /**
     * Clase para el tag en el Log de eventos
     */
    public static final String TAG = FinCarreraActivity.class.getName();


    /**
     * Datos del usuario
     */
    UserProfile usuario;
    /**
     * Datos del Ciudadano
     */

    ImageView profileImage;
    /**
     * Vista para el nombre del cliente
     */
    private TextView nameView;
    /**
     * Vista para el precio de la carrera
     */
    EditText precioView;
    /**
     * Vista para la valoración del cliente
     */
    RatingBar ratingBar;

    /**
     * Sobre localización, ciudad y pais de la carrera a finalizar
     */
    String ciudad, pais, direccion;
    double lat, lng;
    float votos;

    //Carrera recibida
    Carrera carrera;
    private SharedPreferences preferences;

    final void showLoadError() {

        // The error dialog is not cancelable, so the user must press its button.
        new AlertDialog.Builder(FinCarreraActivity.this)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.titulo_carrera_error))
                .setMessage(getString(R.string.error_operacion_carrera))
                .setPositiveButton(
                        getString(R.string.aceptar),
                        new FinCancelListener(FinCarreraActivity.this)).show();
    }

    /**
     * Muestra el error en el hilo de la interfaz si la operación no tuvo éxito
     */
    private void showRegisterResult(int result, String pais, String ciudad, double lng, double lat) {


        if (result == 1) {
            Log.d(TAG, "esta seteado");

        } else {
            // runOnUiThread only calls run() on this Thread object on the UI thread. A result of 1
            // is the success case and only logs.
            FinCarreraActivity.this.runOnUiThread(new Thread(new FinSaveRunnable(FinCarreraActivity.this, result, pais, ciudad, lng, lat)));

        }
    }

    final void finishCarrera(Carrera carrera, Double precio, Float votos) {
        // The result is sent on a background thread. The screen navigates to TaxiActivity without
        // waiting for it.
        new Thread(new FinSendResultRunnable(this, precio, votos, carrera))
                .start();
        lanzarTaxi(null);
        finish();
    }

    final void registerUser(String identificacion, String pass, String ciudad,
                            String pais, double lng, double lat, String mail) {

        // registerUser the user with the server
        final int result = new TaxiServerClient(FinCarreraActivity.this).registerUser(identificacion, pass,
                ciudad, pais, lng, lat, mail);

        FinCarreraActivity.this.showRegisterResult(result, pais, ciudad, lng, lat);
    }

    //Image load task
    static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            // Any failure is logged and returns null. The connection is disconnected in finally
            // after decoding, including on success.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setUseCaches(true);
            final InputStream inputStream = urlConnection.getInputStream();
            return BitmapFactory.decodeStream(new FinBitmapInputStream(inputStream));
        } catch (final Exception e) {
            Log.w(TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Dialogo avisando de los errores producidos
     * al validar el código
     */
    final void showErrorDialog(int errorKey, String pais, String ciudad, double lng, double lat) {
        if (errorKey == -1) {
            // Codes outside -1 to -5 show nothing. Only the invalid-code case passes the ride data
            // to its button listener.
            new AlertDialog.Builder(FinCarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setMessage(getString(R.string.codigoNoValido))
                    .setPositiveButton(getString(R.string.aceptar), new FinDialogSaveListener(FinCarreraActivity.this, pais, ciudad, lng, lat))
                    .show();
        } else if (errorKey == -2) {
            // A custom TextView with LinkMovementMethod makes the linkified web address tappable.
            // The leading spaces indent it.
            final TextView menssage = new TextView(this);
            String texto = getString(R.string.codigoCaducado);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.web) + "\n");
            Linkify.addLinks(s, Linkify.WEB_URLS);
            menssage.setText(TextUtils.concat(new SpannableString(texto + " "), s));
            menssage.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(FinCarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setView(menssage)
                    .show();
        } else if (errorKey == -3) {
            final TextView menssage = new TextView(this);
            String texto = getString(R.string.codigoNoValidado);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.correoLocalize) + "\n");
            Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
            menssage.setText(TextUtils.concat(new SpannableString(texto + " "), s));
            menssage.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(FinCarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setView(menssage)
                    .show();
        } else if (errorKey == -4) {
            new AlertDialog.Builder(FinCarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.falloConexion))
                    .setMessage(getString(R.string.conexionInternet) + "\n")
                    .show();
        } else if (errorKey == -5) {
            // This is the only error dialog with an exit button.
            final TextView menssage = new TextView(this);
            String texto = getString(R.string.falloError);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.correoLocalize) + "\n");
            Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
            menssage.setText(TextUtils.concat(new SpannableString(texto + "\n"), s));
            menssage.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(FinCarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.errorApp))
                    .setView(menssage)
                    .setPositiveButton(
                            getString(R.string.salir),
                            new FinExitListener(FinCarreraActivity.this)
                    )
                    .show();
        }
    }

    //Llamar a introducir el código con el pais, la ciudad y la posición
    public void openIntroducirCodigo(String pais, String ciudad, double lng, double lat) {
        //Activity que se inicia para introducir el código de un Ciudadano
        Intent irAintroducirCodigo = new Intent(FinCarreraActivity.this, IntroducirCodigo.class);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.PAIS", pais);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.CIUDAD", ciudad);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.LNG", lng);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.LAT", lat);
        FinCarreraActivity.this.startActivity(irAintroducirCodigo);

    }

    public void lanzarTaxi(View view) {
        //Lanzadera para abrir la app
        Intent mrutaIntent = new Intent(FinCarreraActivity.this, TaxiActivity.class);


        // SINGLE_TOP reuses a TaxiActivity already at the top instead of stacking a new one.
        mrutaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mrutaIntent);
        FinCarreraActivity.this.finish();
    }

    /**
     * Al pulsar el boton back se lanza en otro hilo
     * el aviso de la carrera finalizada
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity first. The plain thread still runs afterwards, because it
        // holds its own reference to the activity.
        super.onBackPressed();
        Log.d("CDA", "onBackPressed Called");

        new Thread(new FinSendRunnable(FinCarreraActivity.this))
                .start();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Obtener las preferencias de usuario
        preferences = this.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);

        //Ver si hay guardada una carrera en preferences y borrarla

        carrera = TaxiServerClient.loadCarrera(preferences);
        // The stored ride is read first and then cleared, so it is used by one launch only. Later
        // launches fall back to the intent extra.
        TaxiServerClient.saveCarrera(preferences, null);

        //Activo al FLAG que mantendrá la pantalla encendida
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.fin_carrera_layout);
        // Touching outside the window does not finish this activity.
        setFinishOnTouchOutside(false);
        profileImage = (ImageView) findViewById(R.id.imageProfile);
        String imgUrl = null;
        final Intent intent = getIntent();
        //Si no habia carrera guardada se obtiene del intent
        if (carrera == null) {
            // Precondition: either preferences or the intent must supply a ride. It is
            // dereferenced right below.
            carrera = intent.getParcelableExtra("com.syrelio.localize.pro.CARRERA");
        }

        //Solo si hay ciudadano cargo estos datos
        if (carrera.getCitizenId() != null && carrera.getCitizenId() != -1) {

            //Imagen del ciudadano
            imgUrl = carrera.getCitizenPhoto();
            if (imgUrl != null) {
                imgUrl = imgUrl.replaceAll("public://", "http://rides.example/sites/default/files/");
                final FinImageLoadTask task = new FinImageLoadTask(FinCarreraActivity.this);
                task.execute(imgUrl);
            }
            //Nombre del Ciudadano
            final String nombre = carrera.getCitizenName();
            nameView = (TextView) findViewById(R.id.nombre);
            nameView.setText(nombre);

            //Valoración del Ciudadano
            ratingBar = (RatingBar) findViewById(R.id.rating);
            ratingBar.setOnRatingBarChangeListener(new FinRatingListener(FinCarreraActivity.this));
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.usuario);
            layout.removeAllViews();
        }
        //Precio introducido por el conductor al terminar la carrera
        precioView = (EditText) findViewById(R.id.precio);

        //Localización de la carrera
        ciudad = intent.getStringExtra("com.syrelio.localize.pro.CIUDAD");
        pais = intent.getStringExtra("com.syrelio.localize.pro.PAIS");
        lat = intent.getDoubleExtra("com.syrelio.localize.pro.LAT", 0);
        // If the location extras are missing, both coordinates default to 0.
        lng = intent.getDoubleExtra("com.syrelio.localize.pro.LNG", 0);
        direccion = intent.getStringExtra("com.syrelio.localize.pro.DIRECCION");

        //Consultar los datos del usuario alojados en la base de datos
        final CredentialsLoader credentialsLoader = new CredentialsLoader(this);
        // The credentials store is opened and closed on the UI thread, and only the profile is
        // kept.
        credentialsLoader.open();
        usuario = credentialsLoader.loadUserProfile();
        credentialsLoader.close();


        final Button aceptar = (Button) findViewById(R.id.buttonAceptar);
        aceptar.setOnClickListener(new FinSubmitClickListener(FinCarreraActivity.this));
        //Borro la notificación
        int nId = 1022;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels the notification posted under this id, so the id must match the one used
        // when posting.
        mNotifyMgr.cancel(nId);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Restore UI state from the savedState Bundle.
        // This bundle has also been passed to onCreate.
        // Restore the application instance state.
        this.carrera = savedState.getParcelable("finCarreraActivity.carrera");
        Log.d(TAG, "carrera onRestore" + carrera);
        final CredentialsLoader credentialsLoader = new CredentialsLoader(this);
        credentialsLoader.open();
        usuario = credentialsLoader.loadUserProfile();
        credentialsLoader.close();
        ciudad = savedState.getString("finCarreraActivity.ciudad");
        pais = savedState.getString("finCarreraActivity.pais");
        // The direccion field is stored under the miDireccion key. Save and restore must use the
        // same spelling.
        direccion = savedState.getString("finCarreraActivity.miDireccion");
        lat = savedState.getDouble("finCarreraActivity.lat");
        lng = savedState.getDouble("finCarreraActivity.lng");
        final Double precio = savedState.getDouble("finCarreraActivity.precio");
        // A saved price of 0 is treated as "no price", so a real 0 leaves the field empty. A price
        // of 12.5 comes back as the text "12.5".
        if (precio != null && precio != 0) precioView.setText(precio.toString());

        final Float votos = savedState.getFloat("finCarreraActivity.votos");
        // Sin ciudadano no hay barra de valoración
        if (votos != null && this.ratingBar != null) this.ratingBar.setRating(votos);


        Log.d(TAG, "entrando a por los datos " + lat);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        Log.d(TAG, "entrando a guardar los datos");
        // Save UI state changes to the savedState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        Log.d(TAG, "carrera onSave" + carrera);

        savedState.putParcelable("finCarreraActivity.carrera", carrera);
        savedState.putString("finCarreraActivity.pais", pais);
        savedState.putString("finCarreraActivity.ciudad", ciudad);
        savedState.putString("finCarreraActivity.miDireccion", direccion);
        savedState.putDouble("finCarreraActivity.lat", lat);
        savedState.putDouble("finCarreraActivity.lng", lng);
        if (ratingBar != null) {
            savedState.putFloat("finCarreraActivity.votos", ratingBar.getRating());
        } else {
            // Without a citizen there is no rating bar, so 0 is saved in its place.
            savedState.putFloat("finCarreraActivity.votos", 0);
        }
        if (precioView != null && precioView.getText() != null && precioView.getText().length() > 0) {
            // The typed price is stored as a double, for example "12.5" becomes 12.5. An empty
            // field, or text that is no number yet (such as "," or "12,5"), is stored as 0, as the
            // submit button reads it as no price.
            try {
                savedState.putDouble("finCarreraActivity.precio", Double.valueOf(precioView.getText().toString()));
            } catch (NumberFormatException e) {
                savedState.putDouble("finCarreraActivity.precio", 0);
            }
        } else {
            savedState.putDouble("finCarreraActivity.precio", 0);
        }

    }

}
