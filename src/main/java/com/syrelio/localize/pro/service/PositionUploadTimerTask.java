/*
 * Each tick, when ubicacionActual is set, asks enviarPosicion for a position message and
 * broadcasts it; with no location the tick is skipped.
 */
package com.syrelio.localize.pro.service;

import android.util.Log;

import java.util.TimerTask;

class PositionUploadTimerTask extends TimerTask {
    final PositionUploadTask parent;

    PositionUploadTimerTask(PositionUploadTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.consulta.ubicacionActual != null) {
            String mensaje = null;
            // An active alarm ("1") overrides the stored initial and current states with "1";
            // otherwise, null included, the stored states go out.
            if (!"1".equals(ConsultaPosicion.estadoAlarma)) {
                mensaje = this.parent.consulta.enviarPosicion(ConsultaPosicion.estadoInicial, ConsultaPosicion.estadoActual, ConsultaPosicion.estadoAlarma, ConsultaPosicion.estadoConexion);
            } else {
                mensaje = this.parent.consulta.enviarPosicion("1", "1", ConsultaPosicion.estadoAlarma, ConsultaPosicion.estadoConexion);
            }
            try {
                parent.consulta.broadcastPosiciones(mensaje);
            } catch (Exception e) {
                // Errors are logged and swallowed so later ticks still run.
                Log.e(ConsultaPosicion.class.getName(), "Error insertando posiciones: " + e.getStackTrace());
            }

        }
    }
}
