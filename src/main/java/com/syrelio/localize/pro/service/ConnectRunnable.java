/*
 * Connects the consulta's shared MQTT client, subscribes to a per-user server topic and, only if
 * both succeed, marks the consulta connected and starts keep-alives.
 */
package com.syrelio.localize.pro.service;

import org.eclipse.paho.client.mqttv3.MqttException;

import android.util.Log;

class ConnectRunnable implements Runnable {
    final ConsultaPosicion consulta;

    ConnectRunnable(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    public void run() {
        try {
            consulta.mqttClient.connect(consulta.connectOptions);
            // A user id of 42 gives topic not_42_server, subscribed at QoS 1.
            consulta.mqttClient.subscribe("not_" + ConsultaPosicion.usuario.getId() + "_server", 1);
            consulta.mqttClient.setCallback(consulta);
            consulta.conectado = true;
            Log.i(ConsultaPosicion.TAG, "Successfully connected and subscribed starting keep alives");
            consulta.programarKeepalive();
        } catch (MqttException e) {
            // On failure conectado is left unchanged and no keep-alive is scheduled.
            e.printStackTrace();
        }

    }
}
