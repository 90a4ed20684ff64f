/*
 * Job that reports a finished ride to the taxi server through operateCarrera with the "finalizar"
 * action. It sends the given amount and rating together with the activity's coordinates, address,
 * the ride id and the user's name and email, then acts on the reply code.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

class FinSendResultRunnable implements Runnable {
    final FinCarreraActivity activity;
    private final Double amount;
    private final Float rating;
    private final Carrera carrera;

    FinSendResultRunnable(final FinCarreraActivity owner, final Double amount, final Float rating,
            final Carrera carrera) {
        activity = owner;
        this.amount = amount;
        this.rating = rating;
        this.carrera = carrera;
    }

    @Override
    public void run() {
        // A new client is built on each run from the activity's parent.
        final TaxiServerClient servidor = new TaxiServerClient(activity.getParent());
        final String result = servidor.operateCarrera("finalizar", amount, rating, activity.lng,
                activity.lat, activity.direccion, String.valueOf(carrera.getRideId()),
                activity.usuario.getName(), activity.usuario.getEmail());

        // A "-2" reply registers the driver again on the UI thread. A "-1" reply shows a load
        // error. Other replies do nothing more.
        if ("-2".equals(result)) {
            // The Thread is only used as a Runnable: runOnUiThread calls its run() on the UI
            // thread and starts no new thread.
            activity.runOnUiThread(new Thread(new FinRetryRunnable(this)));
        } else if ("-1".equals(result)) {
            activity.showLoadError();
        }
    }
}
