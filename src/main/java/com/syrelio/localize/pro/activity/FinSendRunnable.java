/*
 * Job that reports the activity's current ride as finished to the taxi server with an amount of 0
 * and a rating of 2.5. The reply is ignored.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.service.TaxiServerClient;

class FinSendRunnable implements Runnable {
    final FinCarreraActivity activity;

    FinSendRunnable(final FinCarreraActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        final TaxiServerClient servidor = new TaxiServerClient(activity.getParent());
        // The ride id is converted to a String before it is sent.
        servidor.operateCarrera("finalizar", 0d, 2.5f, activity.lng, activity.lat,
                activity.direccion, String.valueOf(activity.carrera.getRideId()),
                activity.usuario.getName(), activity.usuario.getEmail());
    }
}
