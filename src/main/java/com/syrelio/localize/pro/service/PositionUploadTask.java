/*
 * Background task that puts PositionUploadTimerTask on the consulta's timer, first run at once,
 * then every defaultInterval milliseconds, read when scheduled.
 */
package com.syrelio.localize.pro.service;

import android.os.AsyncTask;

class PositionUploadTask extends AsyncTask<String, Void, String> {
    final ConsultaPosicion consulta;

    PositionUploadTask(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    protected String doInBackground(String... params) {
        this.consulta.timer.scheduleAtFixedRate(new PositionUploadTimerTask(this), 0L, ConsultaPosicion.defaultInterval);
        return null;
    }
}
