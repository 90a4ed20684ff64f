/*
 * Handles messages from bound clients: what 1 registers the reply Messenger, 2 removes it, 3
 * stores a map location; estadoConexion is "0" after a registration and "1" once the list empties.
 */
package com.syrelio.localize.pro.service;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ServiceMessageHandler extends Handler {
    final ConsultaPosicion consulta;

    ServiceMessageHandler(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    public void handleMessage(Message message) {
        Log.d(ConsultaPosicion.TAG, "reciboMEnsaje");
        switch (message.what) {
            case 1:
                this.consulta.mensajes.add(message.replyTo);
                ConsultaPosicion.estadoConexion = "0";
                break;
            case 2:
                this.consulta.mensajes.remove(message.replyTo);
                // With two clients registered, removing one keeps "0"; only an empty list sets
                // "1".
                if (this.consulta.mensajes.size() == 0) {
                    ConsultaPosicion.estadoConexion = "1";
                }
                break;
            case 3:
                Log.d(ConsultaPosicion.TAG, "reciboMEnsaje " + message.obj);
                if (message.obj != null) {
                    // A null obj keeps the previous map location.
                    this.consulta.ubicacionMapa = (Location) message.obj;
                }
                break;
            default:
                super.handleMessage(message);
        }

    }
}
