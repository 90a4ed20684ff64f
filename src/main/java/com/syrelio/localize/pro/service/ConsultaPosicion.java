/*
 * Background service that reports this device's position to the server and relays server events to
 * the app's activities. Position reports go out as Base64-encoded form posts that
 * construirParametros builds and enviarPosicion sends; JSON position replies handed to
 * broadcastPosiciones update the new-client notification and are rebroadcast unchanged. A parallel
 * MQTT session runs on a dedicated HandlerThread, is kept alive by a repeating alarm that
 * re-enters onStartCommand with ACTION_KEEPALIVE, and passes each message to broadcastMensaje,
 * which tracks rides in carrerasPendientes and posts ride notifications. Much state is static so
 * the helper tasks and activities can reach it. onStartCommand must run before tasks or the
 * connection start, since it loads the user, the connect options and the client identifier.
 */
package com.syrelio.localize.pro.service;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.activity.CarreraActivity;
import com.syrelio.localize.pro.activity.TaxiActivity;
import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.LocationTracker;
import com.syrelio.localize.pro.data.PositionListener;
import com.syrelio.localize.pro.data.UserProfile;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaPosicion extends Service implements MqttCallback, PositionListener {

    /**
     * Serves as the log tag and as the prefix of the ACTION_* strings, so the alarm intents carry
     * actions that only this service uses.
     */
    public static final String TAG =
            ConsultaPosicion.class.getName();

    /**
     * Opened in onCreate as "mis_prefs"; it is where the saved ciudad and pais come from.
     */
    public SharedPreferences prefs;
    /**
     * Default preferences, loaded only in onStartCommand; notificarNuevosClientes and
     * broadcastPosiciones check for null before reading sonido, vibracion or activarNot.
     */
    private SharedPreferences prefsNotificaciones =  null;
    
    /**
     * Static, so a value set before the service starts survives; iniciarTareas fills in 5000 when
     * it is still null and copies it into interval on every start.
     */
    public static Integer defaultInterval;
    public static Integer interval;
    public static Integer timeoutMs = 30000;

    /**
     * Static handles so reiniciarConsulta can cancel the running poll task and put a new one in
     * its place.
     */
    public static AsyncTask pollTask;
    public static AsyncTask sendTask;

    public static String estadoInicial = "1";
    public static String estadoActual = "1";
    /**
     * While this is "0", broadcastPosiciones notifies about new clients with sound without
     * checking the activarNot preference.
     */
    public static String estadoConexion = "0";
    public static String estadoAlarma = "0";
    // usuario con los datos de login
    public static UserProfile usuario = null;

    /**
     * Restart request read by reiniciarConsulta, which clears it before restarting, so one request
     * causes exactly one restart.
     */
    public static boolean reiniciar = false;

    private static  String pais = "";
    private static  String ciudad = "";
    private static  int numFallo = -10;
    
    /**
     * Sent as the metros parameter of every position post; the default 10000 is sent as the Base64
     * of "10000".
     */
    public static int metros = 10000;

    /**
     * Number of type-2 entries in the last OK reply handled by broadcastPosiciones. The value -1,
     * set in onCreate, blocks every notification change for the next reply. The value 0, set in
     * onStartCommand, lets the first reply that has clients raise a notification.
     */
    public static int numClientesNotificados = 0;

    // payload del keepalive de mqtt
    private static final byte[] payloadKeepalive = new byte[1];

    /**
     * onStartCommand dispatches on these actions. The KEEPALIVE intent must be built the same way
     * in programarKeepalive, cancelarKeepalive and isKeepaliveProgramado, or PendingIntent
     * matching will not find the same alarm.
     */
    private static final String ACTION_START = ConsultaPosicion.TAG+".START";
    private static final String ACTION_STOP = ConsultaPosicion.TAG+".STOP";
    private static final String ACTION_KEEPALIVE = ConsultaPosicion.TAG+".KEEPALIVE";
    private static final String ACTION_RECONNECT = ConsultaPosicion.TAG+".RECONNECT";
    private static final String THREAD_NAME = "ConsultaPosicion["+ConsultaPosicion.TAG+"]";
    
    // carreras pendientes por atender;
    // una vez se cancelen se borran de este array
    public static List carrerasPendientes = Collections.synchronizedList(new ArrayList());
    /**
     * Obtained in onCreate; isRedConectada reads the active network from it.
     */
    ConnectivityManager connectivityManager;
    
    /**
     * Replaced in onStartCommand and reiniciarConsulta and cancelled in onDestroy; a cancelled
     * java.util.Timer cannot schedule again, which is why a new instance is created each time.
     */
    Timer timer = new Timer();
    final Timer timerAux = new Timer();

    private LocationTracker locationTracker;
    /**
     * ubicacionActual holds the latest fix from onLocationUpdate or the tracker; ubicacionMapa,
     * when set, adds latmapa/lngmapa to the post.
     */
    Location ubicacionActual, ubicacionMapa;

    /**
     * Set from the user's name in onStartCommand. It becomes the MQTT client id and part of the
     * keepalive topic, so it must be set before conectarMqtt runs.
     */
    private String identificador;
    /**
     * Guards iniciarConexion and detenerConexion against a double start or stop, and gates
     * reconectarSiNecesario and isMqttConectado.
     */
    boolean conectado = false;
    ArrayList mensajes = new ArrayList();
    /**
     * Set to null by connectionLost; reconectarSiNecesario treats null as the sign that a new
     * client is needed.
     */
    MqttClient mqttClient;

    /**
     * Created lazily on the first keepalive and then reused.
     */
    private MqttTopic keepaliveTopic;
    /**
     * Bound to the HandlerThread started in onCreate; the connect and disconnect runnables posted
     * here run one after another, off the main thread.
     */
    private Handler handler;

    /**
     * Only one store is used: memStore is created only when file persistence fails in onCreate,
     * and conectarMqtt picks fileStore whenever it exists.
     */
    private MqttDefaultFilePersistence fileStore;
    private MemoryPersistence memStore;
    /**
     * Rebuilt on every onStartCommand from the loaded profile, with a clean session.
     */
    MqttConnectOptions connectOptions;

    /**
     * Registered by iniciarConexion and unregistered by detenerConexion, so those two calls must
     * stay paired.
     */
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    
    private AlarmManager alarmManager;

    /**
     * Its binder is what onBind returns; incoming messages go to ServiceMessageHandler, which
     * holds this service.
     */
    final Messenger messenger = new Messenger(new ServiceMessageHandler(this));

    /**
     * Notificar nuevos clientes disponibles
     */
    private void notificarNuevosClientes(int numClientes, boolean beep) {
        NotificationManager notificationManager = 
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CharSequence message = getText(R.string.notificacionNuevoCliente);

        Notification notification = new Notification(R.drawable.ic_launcher, 
                message, System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Si hay sonido o vibración
        if (beep && prefsNotificaciones != null) {
            
            // Sound and vibration default to on when the preference was never saved, and either
            // one also turns on the lights; none of them apply unless beep is true and the
            // preferences are loaded.
            if (prefsNotificaciones.getBoolean("sonido",true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
            if (prefsNotificaciones.getBoolean("vibracion",true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }
        
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setImageViewResource(R.id.img_notification, R.drawable.ic_launcher);
        
        // A count of zero posts nothing, so a drop to zero clients has to be handled by the cancel
        // in broadcastPosiciones.
        if (numClientes != 0) {
        	// The count picks the singular or plural strings; for example, 3 gives
        	// notificacionNumClientes + " 3 " + notificacionClientes.
        	if (numClientes == 1) {
				contentView.setTextViewText(R.id.txt_notification,  
						getText(R.string.notificacionNumCliente) + " " + numClientes + " " + getText(R.string.notificacionCliente));
        	} else {
				contentView.setTextViewText(R.id.txt_notification,  
						getText(R.string.notificacionNumClientes) + " " + numClientes + " " + getText(R.string.notificacionClientes));
        	}

            notification.contentView = contentView;
            Intent notificationIntent = new Intent(this, TaxiActivity.class);
            // SINGLE_TOP reuses TaxiActivity when it is already on top instead of stacking a
            // second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
                    notificationIntent, 0);
            notification.contentIntent = contentIntent;

            // The fixed id 1021 makes each call replace the previous notification;
            // broadcastPosiciones and onDestroy cancel the same id.
            notificationManager.notify(1021, notification);
        }
        
    }
    
    /**
     * Transmite la informacion con las coordenadas de los clientes en formato JSON a la actividad
     */
    void broadcastPosiciones(String data) {
        Log.d(TAG, "broadcastReceivedPosiciones ");

        try {

            // Cuento los usuarios de tipo 2 y los comparo con los ya notificados
            int numUsers = 0;
            // Bad JSON, missing keys or a tipousuario that is not a number all land in the catch
            // below, and the broadcast still goes out.
            JSONObject jobject = new JSONObject(data);
            // Only OK replies update the count; any other reply leaves numClientesNotificados and
            // the notification unchanged.
            if ("OK".equals(jobject.getString("respuesta"))) {
                JSONArray posiciones = jobject.getJSONArray("posiciones");
                
                for (int i=0;i<posiciones.length();i++) {
                    JSONObject jposicion = posiciones.getJSONObject(i);
                    // tipousuario arrives Base64-encoded; it is decoded, parsed and counted only
                    // when it equals 2. For example, entries decoding to "2", "1" and "2" give
                    // numUsers 2.
                    int tipoUsuario = Integer.parseInt(new String(Base64.decode(jposicion.getString("tipousuario"), Base64.DEFAULT)));
                    if (tipoUsuario == 2) {
                        numUsers++;
                    }
                }
                
                Log.d(ConsultaPosicion.class.getName(), "nuevos clinetes: " + numUsers + " numSol " + numClientesNotificados);
                
                // Comprobar si hay que notificar
                if (numUsers > numClientesNotificados && numClientesNotificados != -1) {
                    // Example: the previous count is 1 and the reply has 3. With estadoConexion
                    // "0" this always beeps; otherwise it beeps only when the preferences are
                    // missing or activarNot is true. If the previous count was -1, none of these
                    // branches run.
                    if ("0".equals(ConsultaPosicion.estadoConexion)) {
                        notificarNuevosClientes(numUsers, true);
                    // o el usuario desea la notificación
                    } else if (prefsNotificaciones == null
                    		|| prefsNotificaciones.getBoolean("activarNot",false)) {
                    	notificarNuevosClientes(numUsers, true);
                    }
                // Quitar Notificación si no hay clientes
                } else if (numUsers == 0 && numClientesNotificados != -1) {
                    // The count dropped to zero: the notification is cancelled here, because
                    // notificarNuevosClientes posts nothing for zero.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(1021);
                } else if (numUsers < numClientesNotificados && numClientesNotificados != -1) { 
                    // Fewer clients but still some, for example 3 then 2: the text is updated
                    // without sound or vibration.
                    notificarNuevosClientes(numUsers, false);
                }
                // Stored even after a -1 pass. For example, -1 followed by a reply with 4 raises
                // no notification and stores 4, so the next change is compared with 4.
                numClientesNotificados = numUsers;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error al comprobar si hay que notificar usuario nuevo", ex);
        }

        // Transmitir coordenadas clientes
        final Intent intent = new Intent();
        // Activities always receive the raw reply, whether or not the count could be parsed.
        intent.setAction("com.syrelio.localize.pro.LOCALIZE_POSICIONES");
        intent.putExtra("com.syrelio.localize.pro.LOCALIZE_JSON_POSICIONES", data);
        sendBroadcast(intent);
        
    }

    /**
     * Transmite el mensaje a las actividades que están abiertas.
     * También se gestiona en esta parte la notificación o no de la
     * carrera
     */
    private void broadcastMensaje(final String topic, final String msgBody) {
        Log.d(TAG, "broadcastReceivedMessage " + msgBody);
        try {
            // Malformed JSON throws into the outer catch, so nothing is broadcast for that
            // message.
            JSONObject jobject = new JSONObject(msgBody);
            if (jobject != null && !jobject.equals("") && !jobject.equals("null")){

                // A message without "accion" throws here and is dropped entirely.
                if ("crear_carrera".equals(jobject.getString("accion"))) {
                	Log.d(TAG, "creamos la carrera");
                	// The ride is built from the whole message body and added to the list before
                	// the notification fields are read; a missing id_ciudadano, direccion or
                	// observaciones throws after the add and skips the broadcast.
                	Carrera carrera = new Carrera(msgBody);
                	// añadiendo la carrera al array de carreras pendientes
	                synchronized (carrerasPendientes) {
	                	// Explicit lock on the synchronized list, matching the removal below, so a
	                	// compound update elsewhere on the same lock cannot interleave.
	                	carrerasPendientes.add(carrera);
					}

	                // aviso para el taxista con los datos de la carrera
            		notificarNuevaCarrera(jobject.getString("id_ciudadano"),
                                 			jobject.getString("direccion"),
                                 			jobject.getString("observaciones"), 
                                 			prefsNotificaciones.getBoolean("activarNot",false),
                                 			carrera);

            		Log.d(TAG, "fuera del notificado");
                } else {
                	Log.d(TAG, "no creamos la carrera");
                	// eliminamos la notificación de carrera si la hubiera
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Any action other than crear_carrera clears the ride notification, whose id
                    // 1022 matches notificarNuevaCarrera.
                    notificationManager.cancel(1022);

            		// si la carrera ha sido cancelada la eliminamos de la lista de carreras pendientes
                	if ("cancelar_carrera".equals(jobject.getString("accion"))) {

                		try {
                        	// The id is parsed into a probe Carrera that carries only the ride id;
                        	// remove locates the stored entry through Carrera.equals. A
                        	// non-numeric or missing id is only logged.
                        	String idCarrera = jobject.getString("id_carrera");
                			Carrera cAux = new Carrera();
                    		cAux.setRideId(Integer.valueOf(idCarrera));
                			synchronized (carrerasPendientes) {
                        		carrerasPendientes.remove(cAux);
	                		}
						} catch (Exception e) {
	                		Log.e(TAG, "error al borrar la carrera");
						}

                	}
            	}

    			Log.d(TAG, "lanzamos mensaje a la actividad");
                // Transmitir nuevo mensaje
                final Intent intent = new Intent();
                // Sent for every parsed message, including crear_carrera, carrying the topic and
                // the raw body.
                intent.setAction("com.syrelio.localize.pro.MSGRECVD");
                intent.putExtra("com.syrelio.localize.pro.MSGRECVD_TOPIC", topic);
                intent.putExtra("com.syrelio.localize.pro.MSGRECVD_MSGBODY", msgBody);
                sendBroadcast(intent);
            	
            } // de jobject != null
    	} catch (JSONException e1) {
    		e1.printStackTrace();
    	} // de try json object
    }
    /**
     * Notifica al usuario de una nueva carrera y le lleva a la actividad CarreraActivity
     */
    private void notificarNuevaCarrera(String nombre, 
    		String datosLocalizacion, 
    		String observaciones, 
    		boolean beep, final Carrera carrera) {
    	Log.d(TAG, "notificarNuevaCarrera("+nombre+","+datosLocalizacion+","+observaciones+","+beep+")");
    	
    	// get reference to the Notification Manager
    	NotificationManager notificationManager = 
    			(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    	CharSequence message = getText(R.string.notificacionNuevoCliente);

    	@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher, 
    			message, System.currentTimeMillis());
    	notification.flags = Notification.FLAG_AUTO_CANCEL;

    	// Sound, vibration and lights are always set; the beep argument only shows up in the log
    	// line above.
    	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	notification.defaults |= Notification.DEFAULT_SOUND;
    	notification.defaults |= Notification.DEFAULT_LIGHTS;

    	Log.d(TAG, "configurada la notif");
    	RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
    	contentView.setImageViewResource(R.id.img_notification, R.drawable.ic_launcher);

    	// mostramos en la notificacion la direccion, el nombre del usuario y las observaciones
   		String txt_mensaje = getString(R.string.mensaje_carrera_1) + " " + nombre + " " + getString(R.string.mensaje_carrera_2) ;
		// The text becomes mensaje_carrera_1 <nombre> mensaje_carrera_2 <direccion>, followed by
		// mensaje_carrera_3 <observaciones> when present.
		txt_mensaje = txt_mensaje + " " + datosLocalizacion;
		// From broadcastMensaje this is never null, because JSONObject.getString throws instead of
		// returning null.
		if (observaciones != null) {
	   		txt_mensaje = txt_mensaje + " " + getString(R.string.mensaje_carrera_3) + " " + observaciones;			
		}
   		Log.d(TAG, txt_mensaje);

		contentView.setTextViewText(R.id.txt_notification, txt_mensaje);

    	notification.contentView = contentView;
    	
        Intent notificationIntent = new Intent(this, CarreraActivity.class);
        notificationIntent.putExtra("com.syrelio.localize.pro.CIUDAD", ciudad);
        notificationIntent.putExtra("com.syrelio.localize.pro.PAIS", pais);
        Log.d(TAG, "creando itent notif");
        // sin localización aún, CarreraActivity toma 0 como posición
        if (this.ubicacionActual != null) {
            notificationIntent.putExtra("com.syrelio.localize.pro.LAT", this.ubicacionActual.getLatitude());
            notificationIntent.putExtra("com.syrelio.localize.pro.LNG", this.ubicacionActual.getLongitude());
        }
        Log.d(TAG, "creando itent notif mloc");
        
        // The ride object and the service's saved ciudad and pais travel with the intent so
        // CarreraActivity can open without querying the service.
        notificationIntent.putExtra("com.syrelio.localize.pro.DIRECCION", datosLocalizacion);
        Log.d(TAG,"mandando la carrera: "+carrera.getRideId());
        notificationIntent.putExtra("com.syrelio.localize.pro.CARRERA", carrera);

        // Request code 0 always yields the same PendingIntent; FLAG_UPDATE_CURRENT replaces its
        // extras so a tap opens the newest ride and not an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
                notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        // pass the notification to the NotificationManager:
        notificationManager.notify(1022, notification);
        Log.d(TAG, "notificadooo");
    
    }    
    /**
     * Construye los parametros que se enviarán al servidor para hacer
     * el broadcast de la posicion
     * 
     * @param visible
     * @param visibleCompis
     * @param alarma
     * @param devuelveVacio
     * 
     * @return List parametros http
     */
    private List<NameValuePair> construirParametros(String visible, String visibleCompis, String alarma, String devuelveVacio) {
    	// HTTP request data
    	List<NameValuePair> params = new ArrayList<NameValuePair>(2);

    	// Every value is Base64-encoded with the DEFAULT flag, which appends a line break; for
    	// example "1" is sent as "MQ==" plus a newline.
    	params.add(new BasicNameValuePair("tipousuario", Base64.encodeToString("1".getBytes(), Base64.DEFAULT)));

    	// latmapa/lngmapa are left out entirely when no map location has been set.
    	if (ubicacionMapa != null) {
    		Log.d(TAG, "envio mLocMapa" + ubicacionMapa.getLongitude() + " - " + ubicacionMapa.getLatitude());
    		params.add(new BasicNameValuePair("lngmapa", Base64.encodeToString(String.valueOf(ubicacionMapa.getLongitude()).getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("latmapa", Base64.encodeToString(String.valueOf(ubicacionMapa.getLatitude()).getBytes(), Base64.DEFAULT)));
    	}
    	// Speed and bearing are taken from the same fix as the coordinates, in the units Location
    	// reports: metres per second and degrees.
    	if (ubicacionActual != null) {
    		params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(ubicacionActual.getLongitude()).getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(ubicacionActual.getLatitude()).getBytes(), Base64.DEFAULT)));
        
    		params.add(new BasicNameValuePair("velocidad", Base64.encodeToString(String.valueOf(ubicacionActual.getSpeed()).getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("orientacion", Base64.encodeToString(String.valueOf(ubicacionActual.getBearing()).getBytes(), Base64.DEFAULT)));
    	} else { // no tenemos informacion de localizacion, se envia algo por defecto
    		// With no fix yet, all four values are sent as "0.0", the string of 0.0f.
    		params.add(new BasicNameValuePair("lng", Base64.encodeToString(String.valueOf(0.0f).getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("lat", Base64.encodeToString(String.valueOf(0.0f).getBytes(), Base64.DEFAULT)));
        
    		params.add(new BasicNameValuePair("velocidad", Base64.encodeToString(String.valueOf(0.0f).getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("orientacion", Base64.encodeToString(String.valueOf(0.0f).getBytes(), Base64.DEFAULT)));

    	}
    	// A null country or city is sent as the literal text "null".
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

    	// If the static user was never loaded, it is read from the credentials store here; open
    	// and close bracket the single load.
    	if (usuario == null) {
            CredentialsLoader login = new CredentialsLoader(this);
            login.open();
            
            usuario = login.loadUserProfile();

            login.close();
    	}
        // When no profile exists, identificacion and token are omitted; token carries the
        // profile's e-mail.
        if (usuario != null) {
    		params.add(new BasicNameValuePair("identificacion", Base64.encodeToString(usuario.getName().getBytes(), Base64.DEFAULT)));
    		params.add(new BasicNameValuePair("token", Base64.encodeToString(usuario.getEmail().getBytes(), Base64.DEFAULT)));
        }
    	// visible, visibleCompis, devuelveVacio and alarma must be non-null; a null throws here,
    	// and enviarPosicion catches it and returns an empty string.
    	params.add(new BasicNameValuePair("visible", Base64.encodeToString(visible.getBytes(), Base64.DEFAULT)));

    	params.add(new BasicNameValuePair("visiblecompis", Base64.encodeToString(visibleCompis.getBytes(), Base64.DEFAULT)));

		// Indicar si se le devuelve la info
		params.add(new BasicNameValuePair("devuelvevacio", Base64.encodeToString(devuelveVacio.getBytes(), Base64.DEFAULT)));

		params.add(new BasicNameValuePair("alarma", Base64.encodeToString(alarma.getBytes(), Base64.DEFAULT)));

		// metros
		params.add(new BasicNameValuePair("metros", Base64.encodeToString(String.valueOf(metros).getBytes(), Base64.DEFAULT)));

		// indicamos que la respuesta se devuelva codificada
		params.add(new BasicNameValuePair("codificado", "true"));

		// Only codificado goes out in plain text.
		return params;
    }
	
	/**
	 * Reinicia la consulta de posiciones si se ha pedido
	 */
	final void reiniciarConsulta(){
		// Does nothing unless a restart was requested.
		if (reiniciar) {

			reiniciar = false;
			
			if (timer != null) {
				timer.cancel();
			}

			// A fresh Timer is needed because the old one has been cancelled.
			timer = new Timer();
			pollTask.cancel(true);
			pollTask = null;

			// The restarted poll runs PositionUploadTask, not the PositionRetryTask that
			// iniciarTareas starts.
			pollTask = new PositionUploadTask(this);
			pollTask.execute(new String[0]);
		}
	}
	
	/**
	 * Lanza las tareas periódicas del servicio
	 * */
	private void iniciarTareas(){

		// For example, with nothing set, both defaultInterval and interval become 5000.
		if (defaultInterval == null)
			defaultInterval = 5000;
		interval = defaultInterval;
		
		// Each call starts new poll and keepalive tasks and overwrites the static handles, which
		// keep only the latest pair.
		pollTask = new PositionRetryTask(this);
		pollTask.execute(new String[0]);
		
		sendTask = new KeepAliveTask(this);
		sendTask.execute(new String[0]);
	}

    /**
     * Muestra notificación de servicio activo
     */
	private void mostrarNotificacionServicio() {

		// get reference to the Notification Manager
        NotificationManager notificationManager = 
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		@SuppressWarnings("deprecation")
        // create new notification
        Notification notification = new Notification(R.drawable.ic_launcher, 
                getText(R.string.notificacionLocaliceTaxi), System.currentTimeMillis());
        // An ongoing event cannot be swiped away; onDestroy cancels it by id 1011.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // create data for notification message
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setImageViewResource(R.id.img_notification, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.txt_notification, getText(R.string.notificacionServicioActivo));

        notification.contentView = contentView;

        Intent notificationIntent = new Intent(this, TaxiActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
                notificationIntent, 0);
        notification.contentIntent = contentIntent;

        // pass the notification to the NotificationManager:
        notificationManager.notify(1011, notification);

	}

    /**
     * Detiene la conexión mqtt
     */
    private synchronized void detenerConexion() {
    	// Stopping twice is harmless: without a running connection it only logs.
    	if (!conectado) {
            Log.i(TAG, "Attemtpign to stop connection that isn't running");
            return;
        }

        if (mqttClient != null) {
            // The disconnect is queued on the MQTT handler thread behind any pending connect, so
            // it runs after that connect.
            handler.post(new DisconnectRunnable(this));
        }

        // Pairs with the registration in iniciarConexion; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);

    }

    /**
     * Arranca la conexión del servicio
     */
    private synchronized void iniciarConexion() {
        // Starting twice is harmless: while conectado is true it only logs.
        if (conectado) {
            Log.i(TAG, "Attempt to start while already started");
            return;
        }

        // cancel keepalive pending intent (if we have one)
        if (isKeepaliveProgramado()) {
            // A keepalive alarm left over from an earlier session is cleared before the new
            // connection is made.
            cancelarKeepalive();
        }

        Log.i(TAG, "startMosquitto");
        conectarMqtt();

        // Connectivity changes are watched only between this point and detenerConexion.
        registerReceiver(connectivityReceiver, 
           new IntentFilter(
               ConnectivityManager.CONNECTIVITY_ACTION) );
    }

    /**
     * Comprueba si hay un keepalive programado
     */
    private synchronized boolean isKeepaliveProgramado() {
        Intent i = new Intent();
        i.setClass(this, ConsultaPosicion.class);
        i.setAction(ACTION_KEEPALIVE);
        // FLAG_NO_CREATE returns null when no PendingIntent with this action, component and
        // request code 0 exists, so this tells whether an alarm is armed without creating one.
        return PendingIntent.getService(this, 0, i,PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Cancela el keepalive programado
     */
    final void cancelarKeepalive() {
        Intent i = new Intent();
        i.setClass(this, ConsultaPosicion.class);
        i.setAction(ACTION_KEEPALIVE);
        // Flags 0 return the existing PendingIntent or create an equivalent one;
        // AlarmManager.cancel removes any alarm that matches it.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        alarmManager.cancel(pi);
    }

    /**
     * Establece la conexión mqtt con el servidor
     */
    private synchronized void conectarMqtt() {

        // Port 1883 is the standard unencrypted MQTT port.
        String url = String.format(Locale.US,"tcp://%s:%d", "backend.example", 1883);

        Log.i(TAG, "Connecting with URL: " + url);

        try {
            // File persistence is used whenever onCreate managed to create it; otherwise the
            // in-memory store is used.
            if(fileStore != null) {
                Log.i(TAG, "Connecting with DataStore");
                mqttClient = new MqttClient(url, identificador, fileStore);
            } else {
                Log.i(TAG, "Connecting with MemStore");
                mqttClient = new MqttClient(url, identificador, memStore);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        
        // The network connect runs in ConnectRunnable on the handler thread, so this method
        // returns right away.
        handler.post(new ConnectRunnable(this));
    }
    
    // programa un keepalive cada 4 minutos
    final void programarKeepalive() {
        Intent i = new Intent();
        i.setClass(this, ConsultaPosicion.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        // RTC_WAKEUP wakes the device; the first alarm fires 4 × 60 × 1000 = 240000 ms from now
        // and then every 240000 ms. Each alarm starts this service with ACTION_KEEPALIVE, which
        // onStartCommand routes to comprobarKeepalive. Reusing the same intent and request code
        // replaces any earlier schedule instead of adding one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,               
                System.currentTimeMillis() + 4 * 60 * 1000,               
                4 * 60 * 1000, pi);
    }
    
    /**
     * Envia señal de keepalive si mqtt está conectado
     */
    private synchronized void comprobarKeepalive() {
        // When MQTT is not connected, the tick is skipped silently.
        if (isMqttConectado() ) {
            try {
                enviarKeepalive();
            } catch(PositionException e){
                // enviarKeepalive throws PositionException when the connection check fails; that
                // path tries to reconnect instead of stopping.
                e.printStackTrace();
                reconectarSiNecesario();
            } catch (MqttPersistenceException e) {
                // Persistence or publish errors stop the connection instead of retrying.
                e.printStackTrace();
                detenerConexion();
            } catch (MqttException e) {
                e.printStackTrace();
                detenerConexion();
            }
        }
    }
    
    /**
     * Acts only after connectionLost has nulled the client while conectado is still true; in every
     * other state it does nothing.
     */
    private synchronized void reconectarSiNecesario() {
        if (conectado && (mqttClient == null)  ) {
            Log.d(TAG, "reconnectIfNecessary");
            conectarMqtt();
        }
    }
    
    private boolean isRedConectada() {
        // No active network counts as disconnected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }
    
    /**
     * Comprueba si se ha conectado el servicio mqtt
     * 
     * @return boolean TRUE -> esta mqtt conectado
     */
    private boolean isMqttConectado() {
        // The flag and the client's own state can disagree; the mismatch is only logged, and both
        // must be true for the result.
        if(conectado && (mqttClient != null) && !mqttClient.isConnected() ) {
            Log.i(TAG, "Mismatch between what we think is connected and what is connected");
        }

        if (mqttClient != null) {
            return (conectado && mqttClient.isConnected() );
        }

        return false;
    }

    /**
     * Envia señal de keepalive
     * 
     * @return token de la publicación del keepalive
     */
    private synchronized MqttDeliveryToken enviarKeepalive() throws MqttException, PositionException {
        // The connection is checked again under this method's lock, because another thread may
        // have dropped it since the caller checked.
        if(!isMqttConectado() ) {
            throw new PositionException(this);
        }

        // Create the keepaliveTopic if it is null
        if (keepaliveTopic == null) {
            // The topic is /users/<identificador>/keepalive; for a client id X this gives
            // /users/X/keepalive.
            keepaliveTopic = mqttClient.getTopic(String.format(Locale.US,"/users/%s/keepalive", identificador));
        }

        Log.i(TAG, "Sending Keepalive to backend.example");

        MqttMessage message = new MqttMessage(payloadKeepalive);
        // QoS 0 is sent at most once with no acknowledgement, so the returned token completes
        // without a server reply.
        message.setQos(0);
        return keepaliveTopic.publish(message);
    }

	/**
	 * Envio de la posición del usuario conectado al servidor
     *
     * @return respuesta del servidor
     */
    public String enviarPosicion(String visible,
                                 String visibleCompis,
                                 String alarma,
                                 String devuelveVacio) {
                                 
        StringBuilder builder = new StringBuilder();
		// A new client is created for every call and shut down in finally, so no connection is
		// shared between calls.
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://backend.example/setPosicion.php");

		try {
    		Log.i(ConsultaPosicion.class.getName(), "rellenamos parametros" + visible + "," + visibleCompis + "," + alarma + "," + devuelveVacio);
    		List<NameValuePair> params = construirParametros(visible, visibleCompis, alarma, devuelveVacio);
			// The form entity uses HttpClient's default encoding for the already Base64-encoded
			// values.
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			
			// Blocking network call: it must not run on the main thread, which is why onDestroy
			// runs it through PositionSenderTask on its own thread.
			HttpResponse response = client.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line;
			
			// The lines are joined without separators; for example, a body of "{" newline "}" is
			// returned as "{}".
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (ClientProtocolException e) {
			Log.e(ConsultaPosicion.class.getName(), 
					"error obteniendo info", e);
		} catch (Exception e) {
			Log.e(ConsultaPosicion.class.getName(), 
					"error obteniendo info", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		// After any failure this returns whatever was read before it, often an empty string, and
		// never null.
		return builder.toString();
		
	}

    @Override
    public void onGpsDisabled() {

    }
                
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded with the platform's default charset before it is parsed as JSON.
        broadcastMensaje(topic,new String(message.getPayload()));
        Log.i(TAG, "  Topic:\t" + topic + 
          "  Message:\t" + new String(message.getPayload()) + 
          "  QoS:\t" + message.getQos());
    }
    
    @Override
        public void onLocationUpdate(Location location){
            // A null update is ignored, so the last known fix keeps being sent.
            if (location == null) return;
            this.ubicacionActual = location;
            Log.d("Location:",String.valueOf(this.ubicacionActual.getLatitude())+" "+String.valueOf(this.ubicacionActual.getLongitude()));
        }
                   
    @Override
    public void connectionLost(Throwable cause) {
        // The keepalive alarm stops first so it does not fire against a lost client.
        cancelarKeepalive();

        // Setting the client to null is what lets reconectarSiNecesario build a new one.
        mqttClient = null;
        // Without a network no reconnect is attempted here; a later ACTION_RECONNECT start can try
        // again.
        if (isRedConectada() ) {
            reconectarSiNecesario();
        }
    }
    
    @Override 
    public void onWifiDisabled() {
    }

	/**
	 * Necesario para implementar un servicio con Messenger ipc
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding goes through the Messenger, so the handler processes clients' requests one at a
		// time.
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The tracker is started in onStartCommand, not here.
		locationTracker = LocationTracker.getInstance(null, this);

		// mostrar notificación de que está activo el servicio
		mostrarNotificacionServicio();
		
    	// -1 keeps broadcastPosiciones from notifying until onStartCommand resets it to 0.
    	numClientesNotificados = -1;
    	numFallo = -10;

		prefs = getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
		// City and country saved in "mis_prefs" are restored into the static fields, defaulting to
		// "", for the position post and ride intents.
		ConsultaPosicion.ciudad = prefs.getString("ciudad", "");
		ConsultaPosicion.pais = prefs.getString("pais", "");
        Log.i(ConsultaPosicion.class.getName(),"numFallo oncreate " + numFallo);

        // A dedicated looper thread serialises all MQTT connect and disconnect work.
        HandlerThread thread = new HandlerThread(THREAD_NAME);
        thread.start();

        handler = new Handler(thread.getLooper());

        // create internal storage
        try {
            fileStore = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // if unsuccessful (no file system access) - use memStore
            fileStore = null;
            // Fallback when the cache directory cannot hold MQTT persistence.
            memStore = new MemoryPersistence();
        }

        
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    }
	/**
	 * Acciones correspondientes al cerrar el servicio
	 */
	@Override
	public void onDestroy() {
		
    	// Both timers are cancelled so no scheduled work outlives the service.
    	if (timerAux != null) {
			timerAux.cancel();
    	}
		if (timer != null) {
			timer.cancel();
			// One last post marks the position not visible; it runs on a new thread because the
			// request blocks.
			new Thread(new PositionSenderTask(this)).start();
		}

		if (locationTracker != null){
        	// The tracker is stopped only if it is running.
        	if (locationTracker.isRunning()){
        		locationTracker.stop(true);
        	}
		}

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// The service and client notifications are removed; the ride notification 1022 is left in
    	// place.
    	notificationManager.cancel(1011);
    	notificationManager.cancel(1021);

        // Para el servicio de mqtt
		detenerConexion();

    	super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
        Log.i(ConsultaPosicion.class.getName(),"onStartCommand");
    	
    	// 0, unlike the -1 from onCreate, lets the first reply that has clients raise a
    	// notification.
    	numClientesNotificados = 0;
        
    	// Each start drops the previous timer's schedule and keeps a fresh Timer.
    	if (timer != null) {
    		timer.cancel();
			timer = new Timer();
    	}

        // Loaded here, so notification preferences are null until the first start command.
        prefsNotificaciones = PreferenceManager.getDefaultSharedPreferences(this);
        
		// arranco la localización si no está activa
		if (locationTracker != null && !locationTracker.isRunning()){
			locationTracker.start();
		}

        // obtenemos los datos del usuario para el login y demás
        CredentialsLoader login = new CredentialsLoader(this);
        login.open();
        
        // The profile is reloaded on every start, replacing any cached static user.
        usuario = login.loadUserProfile();

        login.close();

        // sin usuario guardado (sesión cerrada) no hay nada que consultar
        if (usuario == null) {
            // Without a saved user the service stops, and START_NOT_STICKY keeps the system from
            // recreating it.
            stopSelf();
            return START_NOT_STICKY;
        }

		// Seeds the position with the tracker's last fix so the first post does not send zeros.
		if (locationTracker.getLastLocation() != null){	
			this.ubicacionActual = locationTracker.getLastLocation();			
		}

        // The clean session discards the broker-side state of earlier sessions; the username and
        // password come from the loaded profile.
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(true);
        connectOptions.setUserName(usuario.getPhone());
        connectOptions.setPassword(usuario.getCity().toCharArray());
        
        // Must be set before iniciarConexion below, since conectarMqtt uses it as the client id.
        identificador = usuario.getName();

    	// Tasks start on every start command, including keepalive alarm starts.
    	iniciarTareas();
            
        String action = null;
        // A sticky restart by the system can deliver a null intent; that case falls into the
        // no-action branch and connects.
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            // sin razón específica, iniciar de todas formas
            iniciarConexion();
        } else if (action.equals(ACTION_START) ) {
            Log.i(TAG, "mosquitto ACTION_START");
            iniciarConexion();
        } else if (action.equals(ACTION_STOP) ) {
            Log.i(TAG, "mosquitto ACTION_STOP");
            detenerConexion();
        } else if (action.equals(ACTION_KEEPALIVE) ) {
            Log.i(TAG, "mosquitto ACTION_KEEPALIVE");
            comprobarKeepalive();
        } else if (action.equals(ACTION_RECONNECT) ) {
            Log.i(TAG, "mosquitto ACTION_RECONNECT");
            if (isRedConectada() ) {
                reconectarSiNecesario();
            }
        }
        
        // Reset on every start, as in onCreate.
        numFallo = -10;

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
