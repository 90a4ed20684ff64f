/*
 * Disconnects the consulta's MQTT client, then clears it, marks the consulta disconnected and
 * cancels keep-alives.
 */
package com.syrelio.localize.pro.service;

import org.eclipse.paho.client.mqttv3.MqttException;

class DisconnectRunnable implements Runnable {
    final ConsultaPosicion consulta;

    DisconnectRunnable(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    public void run() {
        try {
            this.consulta.mqttClient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }

        // Runs even when disconnect throws, so state resets either way.
        this.consulta.mqttClient = null;
        this.consulta.conectado = false;
        this.consulta.cancelarKeepalive();
    }
}
