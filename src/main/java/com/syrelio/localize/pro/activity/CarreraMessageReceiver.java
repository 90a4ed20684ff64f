/*
 * Broadcast receiver that reads a topic and a JSON message body from the intent extras. When the
 * body's "accion" field equals "cancelar_carrera", it asks the CarreraActivity to show its ride
 * dialog with the ride address and a service-unavailable message. Other actions are only logged,
 * and every failure is logged and swallowed.
 */
package com.syrelio.localize.pro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class CarreraMessageReceiver extends BroadcastReceiver {
    final CarreraActivity activity;

    public CarreraMessageReceiver(final CarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {

            // Get extra data included in the Intent
            final Bundle b = intent.getExtras();

            final String newTopic = b.getString("com.syrelio.localize.pro.MSGRECVD_TOPIC");
            // A body without this extra skips all parsing, so only the log line runs.
            final String newData = b.getString("com.syrelio.localize.pro.MSGRECVD_MSGBODY");

            Log.d(CarreraActivity.TAG, "newTopic: " + newTopic + " newData: " + newData);

            if (newData != null) {
                final JSONObject data = new JSONObject(newData);
                if ((data != null) && !data.equals("") && !data.equals("null")) {
                    try {
                        // getString throws when "accion" is absent, and the inner catch logs that
                        // case without reaching the dialog.
                        final String action = data.getString("accion");
                        if ("cancelar_carrera".equals(action)) {
                            activity.showCarreraDialog(false, activity.carrera.getAddress(),
                                    "EL SERVICIO YA NO SE ENCUENTRA DISPONIBLE");
                        }
                    } catch (final Exception e) {
                        Log.e(CarreraActivity.TAG, "error", e);
                    }
                }
            }

        } catch (final Exception e) {
            // Reached when the intent has no extras, which makes b null, or when the body is not
            // valid JSON.
            Log.e("TAG", "error", e);
        }
    }
}
