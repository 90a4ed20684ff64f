/*
 * On each timer tick, if a current location is known, builds a position message through
 * enviarPosicion and broadcasts it; ticks without a location send nothing.
 */
package com.syrelio.localize.pro.service;

import android.util.Log;

import java.util.TimerTask;

class PositionRetryTimerTask extends TimerTask {
    final PositionRetryTask parent;

    PositionRetryTimerTask(PositionRetryTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.consulta.ubicacionActual != null) {
            String mensaje = null;
            // With estadoAlarma "1" the initial and current states are sent as "1"; any other
            // value, null included, sends the stored states.
            if (!"1".equals(ConsultaPosicion.estadoAlarma)) {
                mensaje = this.parent.consulta.enviarPosicion(ConsultaPosicion.estadoInicial, ConsultaPosicion.estadoActual, ConsultaPosicion.estadoAlarma, ConsultaPosicion.estadoConexion);
            } else {
                mensaje = this.parent.consulta.enviarPosicion("1", "1", ConsultaPosicion.estadoAlarma, ConsultaPosicion.estadoConexion);
            }
            try {
                parent.consulta.broadcastPosiciones(mensaje);
            } catch (Exception e) {
                // A broadcast failure is only logged, so the timer keeps running.
                Log.e(ConsultaPosicion.class.getName(), "Error insertando posiciones: " + e.getStackTrace());
            }

        }
    }
}
