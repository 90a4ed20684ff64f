package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.DatosUsuario;
import com.syrelio.localize.pro.service.TaxiServerClient;

class RegistroRegisterRunnable implements Runnable {
    final Registro activity;
    private final String topic;
    private final String body;

    RegistroRegisterRunnable(final Registro owner, final String topic, final String body) {
        activity = owner;
        this.topic = topic;
        this.body = body;
    }

    @Override
    public void run() {
        final TaxiServerClient servidor = new TaxiServerClient(activity.getParent());
        final String register = servidor.getUsuario(topic, body);

        // Both error codes dismiss and clear the progress dialog first, then post the error to the
        // UI thread.
        if (("-1".equals(register)) || ("-2".equals(register))) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            activity.runOnUiThread(new Thread(new RegistroErrorRunnable(this)));
        } else {
            // If parsing the reply throws, this empty DatosUsuario stays in place, the error is
            // shown and the view update still runs.
            activity.datosUsuario = new DatosUsuario();
            try {
                activity.datosUsuario = new DatosUsuario(register);
            } catch (final Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Thread(new RegistroErrorRunnable(this)));
            }

            // The Thread only wraps a Runnable and is never started.
            activity.runOnUiThread(new Thread(new RegistroViewUpdater(this)));
        }
    }
}
