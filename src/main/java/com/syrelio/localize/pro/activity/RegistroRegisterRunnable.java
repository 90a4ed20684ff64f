/*
 * Job that fetches a user record from the taxi server by identification and token and stores it in
 * Registro's datosUsuario. A reply of "-1" or "-2" closes the progress dialog and shows the load
 * error. Any other reply is parsed into a DatosUsuario, and the view update is then posted to the
 * UI thread.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.DatosUsuario;
import com.syrelio.localize.pro.service.TaxiServerClient;

class RegistroRegisterRunnable implements Runnable {
    final Registro activity;
    private final String identificacion;
    private final String token;

    RegistroRegisterRunnable(final Registro owner, final String identificacion, final String token) {
        activity = owner;
        this.identificacion = identificacion;
        this.token = token;
    }

    @Override
    public void run() {
        final TaxiServerClient servidor = new TaxiServerClient(activity.getParent());
        final String response = servidor.getUsuario(identificacion, token);

        if (("-1".equals(response)) || ("-2".equals(response))) {
            // The progress dialog may be absent. Clearing the field after dismiss keeps later code
            // from dismissing it a second time.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            // The Thread is only used as a Runnable, so the error dialog is shown on the UI
            // thread.
            activity.runOnUiThread(new Thread(new RegistroErrorRunnable(this)));
        } else {
            // If parsing the reply throws, this empty DatosUsuario stays in place, the error is
            // shown and the view update still runs.
            activity.datosUsuario = new DatosUsuario();
            try {
                activity.datosUsuario = new DatosUsuario(response);
            } catch (final Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Thread(new RegistroErrorRunnable(this)));
            }

            // This posting happens on both paths, after a parse failure as well as after success.
            activity.runOnUiThread(new Thread(new RegistroViewUpdater(this)));
        }
    }
}
