package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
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

public class CarreraActivity extends Activity {

    /**
     * Clase para el tag en el Log de eventos
     */
    public static final String TAG = CarreraActivity.class.getName();

    /**
     * Receptor de los mensajes recibidos
     */
    private CarreraMessageReceiver receiver;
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
     * Vista para la direccion del cliente
     */
    private TextView direccionView;
    /**
     * Vista para las observaciones del cliente
     */
    private TextView observacionesView;
    /**
     * Vista para la valoración del cliente
     */
    private RatingBar ratingBar;
    /**
     * Sobre localización, ciudad y pais del mensaje
     */
    String ciudad, pais, miDireccion;
    double lat, lng;

    //Carrera recibida
    private String direccionCarrera;
    Carrera carrera;

    //Dialogo que aparece al aceptar una carrera para avisar
    // del resultado de la operación
    AlertDialog dialog = null;

    // Progreso al aceptar la carrera
    ProgressDialog progressDialog = null;


    /**
     * Muestra el error en el hilo de la interfaz si la operación no tuvo éxito
     */
    private void showRegisterResult(int result, String pais, String ciudad, double lng, double lat) {


        // A code of 1 is the success case and only logs. Every other code is posted to the UI
        // thread, so this method may be called from a worker thread.
        if (result == 1) {
            Log.d(TAG, "esta seteado");

        } else {
            // Aparece el dialogo con el error
            CarreraActivity.this.runOnUiThread(new Thread(new CarreraSaveRunnable(CarreraActivity.this, result, pais, ciudad, lng, lat)));

        }
    }

    final void cancelCarrera(Carrera carrera) {
        // The cancel work runs off the UI thread, and this method returns immediately.
        new Thread(new CancelCarreraRunnable(this, carrera))
                .start();
    }

    final void registerUser(String identificacion, String pass, String ciudad,
                            String pais, double lng, double lat, String mail) {

        // registerUser the user with the server
        final int result = new TaxiServerClient(CarreraActivity.this).registerUser(identificacion, pass,
                ciudad, pais, lng, lat, mail);

        CarreraActivity.this.showRegisterResult(result, pais, ciudad, lng, lat);
    }

    //Metodo para mostrar el resultado de la operación carrera
    void showCarreraDialog(boolean estado, String nombre, String error) {

        String titulo, mensaje;
        if (estado) {
            titulo = getString(R.string.titulo_carrera_aceptada);
            mensaje = getString(R.string.mensaje_carrera_aceptada, nombre);
        } else {
            titulo = getString(R.string.titulo_carrera_error);
            mensaje = getString(R.string.mensaje_carrera_error, error);
        }

        // The dialog is not cancelable, so only the positive button dismisses it. The reference is
        // kept in the dialog field.
        dialog = new AlertDialog.Builder(CarreraActivity.this)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(
                        getString(R.string.aceptar),
                        new CarreraCancelListener(CarreraActivity.this)).show();

    }

    static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            // Any failure, including a bad URL, I/O error or cast, is logged and yields null. The
            // connection is disconnected in finally even on the success path, after decodeStream
            // has read the stream.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setUseCaches(true);
            final InputStream inputStream = urlConnection.getInputStream();
            return BitmapFactory.decodeStream(new CarreraBitmapInputStream(inputStream));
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
        //Codigo invalido
        if (errorKey == -1) {
            // Only the invalid-code case carries the ride data into its button listener. Codes
            // outside -1 to -5 show nothing.
            new AlertDialog.Builder(CarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setMessage(getString(R.string.codigoNoValido))
                    .setPositiveButton(getString(R.string.aceptar), new CarreraDialogSaveListener(CarreraActivity.this, pais, ciudad, lng, lat))
                    .show();
            //Codigo caducado
        } else if (errorKey == -2) {
            // A custom TextView with LinkMovementMethod makes the linkified web address tappable.
            // The leading spaces indent the link under the message.
            final TextView message = new TextView(this);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.web) + "\n");
            Linkify.addLinks(s, Linkify.WEB_URLS);
            message.setText(TextUtils.concat(new SpannableString(getString(R.string.codigoCaducado) + " "), s));
            message.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(CarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setView(message)
                    .show();
            //El codigo no ha sido validado
        } else if (errorKey == -3) {
            // Same layout as the expired case, but the appended address is linked as an email.
            final TextView message = new TextView(this);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.correoLocalize) + "\n");
            Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
            message.setText(TextUtils.concat(new SpannableString(getString(R.string.codigoNoValidado) + " "), s));
            message.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(CarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.validacion))
                    .setView(message)
                    .show();
            //Problemas de conexión con Internet
        } else if (errorKey == -4) {
            new AlertDialog.Builder(CarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.falloConexion))
                    .setMessage(getString(R.string.conexionInternet) + "\n")
                    .show();
            //Error de la aplicación
        } else if (errorKey == -5) {
            // This is the only error dialog with an exit button.
            final TextView message = new TextView(this);
            String separacion = "      ";
            final SpannableString s = new SpannableString(separacion + getString(R.string.correoLocalize) + "\n");
            Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
            message.setText(TextUtils.concat(new SpannableString(getString(R.string.falloError) + "\n"), s));
            message.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(CarreraActivity.this)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.errorApp))
                    .setView(message)
                    .setPositiveButton(
                            getString(R.string.salir),
                            new CarreraExitListener(CarreraActivity.this)
                    )
                    .show();
        }
    }

    void acceptCarrera(Carrera carrera) {

        // Progress
        progressDialog = ProgressDialog.show(this,
                getString(R.string.aceptar_carrera), getString(R.string.progreso_aceptar_carrera));

        Log.d(TAG, "aceptandocarrera" + carrera.getRideId());
        //aceptamos la carrera en otro hilo
        new Thread(new AcceptCarreraRunnable(CarreraActivity.this, carrera)).start();


    }

    /**
     * Lanzamiento de la app Taxi con la ruta indicada, si la hay
     */
    public void openTaxiWithRoute(View view, Float mrutaLng, Float mrutaLat) {
        //Lanzadera para abrir la app
        Intent mrutaIntent = new Intent(CarreraActivity.this, TaxiActivity.class);


        if (mrutaLng != null) {
            Log.d(TAG, "ruta lng" + mrutaLng);
            // Extras are added only when a value is given, so the receiver sees a missing key
            // rather than a null. These keys use a different prefix from the other extras, and
            // readers must use exactly this spelling.
            mrutaIntent.putExtra("com.localize.pro.taxi.RUTA.LNG", mrutaLng);
        }
        if (mrutaLat != null) {
            Log.d(TAG, "ruta lat" + mrutaLat);
            mrutaIntent.putExtra("com.localize.pro.taxi.RUTA.LAT", mrutaLat);

        }
        // With SINGLE_TOP, an existing TaxiActivity at the top of the stack is reused instead of
        // stacked again. finish() then removes this screen.
        mrutaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mrutaIntent);
        this.finish();

    }

    //Llamar a introducir el código con el pais, la ciudad y la posición
    public void openIntroducirCodigo(String pais, String ciudad, double lng, double lat) {
        //Activity que se inicia para introducir el código de un Ciudadano
        Intent irAintroducirCodigo = new Intent(CarreraActivity.this, IntroducirCodigo.class);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.PAIS", pais);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.CIUDAD", ciudad);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.LNG", lng);
        irAintroducirCodigo.putExtra("com.syrelio.localize.pro.LAT", lat);
        CarreraActivity.this.startActivity(irAintroducirCodigo);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Mantener la pantalla encendida
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout must be set before any findViewById, or the lookups return null.
        setContentView(R.layout.carrera_layout);
        profileImage = (ImageView) findViewById(R.id.imageProfile);
        String imgUrl = null;
        final Intent intent = getIntent();
        //Obtener la carrera del intent
        carrera = intent.getParcelableExtra("com.syrelio.localize.pro.CARRERA");
        // Precondition: the starting intent must carry the ride under this key. It is dereferenced
        // here without a null check.
        Log.d(TAG, "carrera" + carrera.getRideId());
        //Imagen del ciudadano
        imgUrl = carrera.getCitizenPhoto();
        if (imgUrl != null && imgUrl.length() > 0) {
            imgUrl = imgUrl.replaceAll("public://", "http://rides.example/sites/default/files/");
            final CarreraImageLoadTask task = new CarreraImageLoadTask(CarreraActivity.this);
            task.execute(imgUrl);
        }
        //Nombre del Ciudadano
        final String nombre = carrera.getCitizenName();
        nameView = (TextView) findViewById(R.id.nombre);
        nameView.setText(nombre);

        //Direccion de Origen de la Carrera
        direccionCarrera = carrera.getAddress();
        direccionView = (TextView) findViewById(R.id.direccion);
        direccionView.setText(direccionCarrera);

        //Observaciones del Ciudadano
        String observaciones = carrera.getNotes();
        // With no notes, the notes block is removed from its container instead of shown empty.
        if (observaciones != null && observaciones.length() > 0) {
            observacionesView = (TextView) findViewById(R.id.observaciones);
            observacionesView.setText(observaciones);
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.capa_contenedora_obs);
            layout.removeView(findViewById(R.id.capaObservaciones));
        }

        //Valoración del Ciudadano
        ratingBar = (RatingBar) findViewById(R.id.rating);
        // A ride without votes shows zero stars.
        Double valora = carrera.getCitizenVotes();
        if (valora != null) {
            ratingBar.setRating(valora.floatValue());
        } else {
            ratingBar.setRating(0);
        }

        //Localización de la carrera
        ciudad = intent.getStringExtra("com.syrelio.localize.pro.CIUDAD");
        pais = intent.getStringExtra("com.syrelio.localize.pro.PAIS");
        // If the location extras are missing, both coordinates default to 0.
        lat = intent.getDoubleExtra("com.syrelio.localize.pro.LAT", 0);
        lng = intent.getDoubleExtra("com.syrelio.localize.pro.LNG", 0);
        miDireccion = intent.getStringExtra("com.syrelio.localize.pro.DIRECCION");

        //Consultar los datos del usuario alojados en la base de datos
        final CredentialsLoader credentialsLoader = new CredentialsLoader(this);
        // The credentials store is opened and closed here on the UI thread, and only the profile
        // is kept.
        credentialsLoader.open();
        usuario = credentialsLoader.loadUserProfile();
        credentialsLoader.close();


        final Button cancel = (Button) findViewById(R.id.buttonCancelar);
        cancel.setOnClickListener(new CarreraConfirmClickListener(this));

        final Button aceptar = (Button) findViewById(R.id.buttonAceptar);
        aceptar.setOnClickListener(new CarreraShowClickListener(this));

        // The refresh work runs on its own thread, off the UI thread.
        new Thread(new RefreshRunnable(this)).start();

// Create a new BroadcastReceiver to receive the messages
        receiver = new CarreraMessageReceiver(this);

// Create an IntentFilter that matches the broadcast action
        IntentFilter filter = new IntentFilter("com.syrelio.localize.pro.MSGRECVD");

// Register the Receiver to listen for matching Intents
        registerReceiver(receiver, filter);

    }

    /**
     * Unregister the BroadcastReceiver
     */
    @Override
    public void onPause() {
        // Unregister the BroadcastReceiver
        super.onPause();
        // The receiver is registered in onCreate and unregistered here. Nulling it is what lets
        // onResume tell that it must register again.
        unregisterReceiver(receiver);
        // Se vuelve a registrar en onResume
        receiver = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Restore UI state from the savedState Bundle.
        // This bundle has also been passed to onCreate.
        // Restore the application instance state.
        this.carrera = savedState.getParcelable("carreraActivity.carrera");

        final CredentialsLoader credentialsLoader = new CredentialsLoader(this);
        credentialsLoader.open();
        usuario = credentialsLoader.loadUserProfile();
        credentialsLoader.close();
        ciudad = savedState.getString("carreraActivity.ciudad");
        pais = savedState.getString("carreraActivity.pais");
        miDireccion = savedState.getString("carreraActivity.miDireccion");
        lat = savedState.getDouble("carreraActivity.lat");
        lng = savedState.getDouble("carreraActivity.lng");
        Log.d(TAG, "entrando a por los datos " + lat);
    }

    @Override
    public void onResume() {
        // Register the receiver if it is not registered
        super.onResume();
        // onResume also runs right after onCreate, when the receiver is still set. The null check
        // stops the same receiver from being registered twice.
        if (receiver == null) {
            receiver = new CarreraMessageReceiver(this);
            IntentFilter filter = new IntentFilter("com.syrelio.localize.pro.MSGRECVD");
            registerReceiver(receiver, filter);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        Log.d(TAG, "entrando a guardar los datos");
        // Save UI state changes to the savedState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedState.putParcelable("carreraActivity.carrera", carrera);
        savedState.putString("carreraActivity.pais", pais);
        savedState.putString("carreraActivity.ciudad", ciudad);
        savedState.putString("carreraActivity.miDireccion", miDireccion);
        savedState.putDouble("carreraActivity.lat", lat);
        savedState.putDouble("carreraActivity.lng", lng);

    }
}
