/*
 * Broadcast receiver that ConsultaPosicion registers for network connectivity changes while its
 * MQTT connection is started; each change only writes an info log line.
 */
package com.syrelio.localize.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver {

    final ConsultaPosicion consulta;

    ConnectivityReceiver(ConsultaPosicion serv) {
        super();
        consulta = serv;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(ConsultaPosicion.TAG, "Connectivity Changed...");
    }
}
