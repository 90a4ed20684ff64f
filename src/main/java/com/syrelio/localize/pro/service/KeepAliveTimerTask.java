/*
 * Periodic check that puts the position interval back to its default, restarting the position
 * query if its timer exists.
 */
package com.syrelio.localize.pro.service;

import java.util.TimerTask;

class KeepAliveTimerTask extends TimerTask {
    final KeepAliveTask parent;

    KeepAliveTimerTask(KeepAliveTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // When the interval has changed, restart the position timer with the new one
        if (ConsultaPosicion.interval != ConsultaPosicion.defaultInterval) {
            if (this.parent.consulta.timer != null) {
                ConsultaPosicion.reiniciar = true;
                this.parent.consulta.timer.cancel();
                this.parent.consulta.reiniciarConsulta();
            }

            // Reset happens with or without a timer, so later ticks do nothing until interval
            // changes again.
            ConsultaPosicion.interval = ConsultaPosicion.defaultInterval;
        }
    }
}
