/*
 * Runs the ConsultaPosicion service against the backend and the MQTT broker. listen registers a
 * receiver that collects every broadcast of one action into received. startService signs Ana in,
 * starts the service and waits until device.service holds the running instance. The tests cover
 * the position broadcast and its notifications, ride offers and cancellations arriving on the
 * driver's topic, an offer made before any fix, the service stopping itself with no stored driver,
 * and the client notification following numClientesNotificados.
 */
package com.syrelio.localize.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.data.Carrera;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ConsultaPosicionTest extends AppTest {

    private final List<Intent> received = new ArrayList<>();

    private void listen(String action) {
        device.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    private NotificationManager notifications() {
        return (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ConsultaPosicion startService() {
        signIn(ANA, ANA_CODE);
        device.app.startService(new Intent(device.app, ConsultaPosicion.class));
        // The service is started through the app context, so no reference is at hand until
        // device.service is set. The test waits for that, then takes the instance with get().
        device.await("service", () -> device.service != null);
        return device.service.get();
    }

    @Test
    public void uploadsOnItsTimerBroadcastsPositionsAndNotifiesClients() throws Exception {
        listen("com.syrelio.localize.pro.LOCALIZE_POSICIONES");
        startService();
        device.await("positions", () -> !received.isEmpty());
        JSONObject answer = new JSONObject(received.get(0).getStringExtra("com.syrelio.localize.pro.LOCALIZE_JSON_POSICIONES"));
        assertEquals("OK", answer.getString("respuesta"));
        // The first broadcast must carry an OK answer with four positions, and notifications 1021
        // and 1011 must both be posted by then.
        assertEquals(4, answer.getJSONArray("posiciones").length());
        assertNotNull(shadowOf(notifications()).getNotification(1021));
        assertNotNull(shadowOf(notifications()).getNotification(1011));
    }

    @Test
    public void rideMessagesOnItsTopicAreBroadcastAndNotified() throws Exception {
        listen("com.syrelio.localize.pro.MSGRECVD");
        startService();
        awaitBroker();
        int id = askForRide();
        device.await("ride message", () -> !received.isEmpty());
        Intent message = received.get(0);
        // The offer must arrive on not_42_server, the topic built from driver id 42, with accion
        // crear_carrera. It must also be queued in carrerasPendientes under the id askForRide
        // returned.
        assertEquals("not_42_server", message.getStringExtra("com.syrelio.localize.pro.MSGRECVD_TOPIC"));
        assertEquals("crear_carrera", new JSONObject(message.getStringExtra("com.syrelio.localize.pro.MSGRECVD_MSGBODY")).getString("accion"));
        Carrera pending = (Carrera) ConsultaPosicion.carrerasPendientes.get(0);
        assertEquals(Integer.valueOf(id), pending.getRideId());
        assertNotNull(shadowOf(notifications()).getNotification(1022));

        // A citizen-side cancel for that id must bring a second broadcast, empty the pending list
        // and remove notification 1022.
        citizen("accion", "cancelar", "id_carrera", String.valueOf(id));
        device.await("cancel message", () -> received.size() == 2);
        assertTrue(ConsultaPosicion.carrerasPendientes.isEmpty());
        assertNull(shadowOf(notifications()).getNotification(1022));
    }

    @Test
    public void aRideOfferedBeforeAnyFixIsStillNotified() throws Exception {
        // With no fix at all, the offer must still raise notification 1022.
        device.noFix();
        startService();
        awaitBroker();
        askForRide();
        device.await("ride notification", () -> shadowOf(notifications()).getNotification(1022) != null);
    }

    @Test
    public void withoutAStoredDriverTheServiceStopsItself() {
        device.app.startService(new Intent(device.app, ConsultaPosicion.class));
        device.await("service", () -> device.service != null);
        // Without signIn no driver is stored, and the service must call stopSelf on its own.
        assertTrue(shadowOf(device.service.get()).isStoppedBySelf());
    }

    /**
     * Builds an OK answer with the given number of client entries, each carrying only a
     * tipousuario field. Zero clients gives an empty array.
     */
    private static String positions(int clients) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < clients; i++) {
            list.append(i == 0 ? "" : ",").append("{\"tipousuario\":\"Mg==\"}");
        }
        return "{\"respuesta\":\"OK\",\"posiciones\":[" + list + "]}";
    }

    @Test
    public void clientNotificationFollowsTheNumberOfClients() {
        ConsultaPosicion service = startService();
        NotificationManager manager = notifications();
        // numClientesNotificados is static and shared with the running service, so it is set to a
        // known value before the calls are traced.
        ConsultaPosicion.numClientesNotificados = 0;
        // Trace: starting from 0, two clients post 1021 with a content view and store 2. One
        // client keeps 1021 posted and stores 1, and zero clients cancel it. Starting from -1,
        // three clients store 3 but post nothing.
        service.broadcastPosiciones(positions(2));
        assertTrue(shadowOf(manager).getNotification(1021).contentView != null);
        assertEquals(2, ConsultaPosicion.numClientesNotificados);

        service.broadcastPosiciones(positions(1));
        assertEquals(1, ConsultaPosicion.numClientesNotificados);
        assertNotNull(shadowOf(manager).getNotification(1021));

        service.broadcastPosiciones(positions(0));
        assertNull(shadowOf(manager).getNotification(1021));

        ConsultaPosicion.numClientesNotificados = -1;
        service.broadcastPosiciones(positions(3));
        assertNull(shadowOf(manager).getNotification(1021));
        assertEquals(3, ConsultaPosicion.numClientesNotificados);
    }
}
