/*
 * Background task that puts KeepAliveTimerTask on the consulta's timerAux, first run at once, then
 * every timeoutMs milliseconds.
 */
package com.syrelio.localize.pro.service;

import android.os.AsyncTask;

class KeepAliveTask extends AsyncTask<String, Void, String> {
    final ConsultaPosicion consulta;

    KeepAliveTask(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    protected String doInBackground(String... params) {
        this.consulta.timerAux.scheduleAtFixedRate(new KeepAliveTimerTask(this), 0L, ConsultaPosicion.timeoutMs);
        return null;
    }
}
