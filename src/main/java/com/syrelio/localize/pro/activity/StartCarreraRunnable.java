/*
 * Background task that tells the server to start the given ride at the current position and
 * address. On "-2" or "-1", the saved ride is cleared from preferences, and a UI-thread runnable
 * shows the error and puts the button back to free. Any other reply, including null, counts as
 * success and removes the ride from the shared pending list. The ride dialog is closed afterwards
 * whatever the outcome.
 */
package com.syrelio.localize.pro.activity;

import android.util.Log;
import android.widget.ImageView;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

class StartCarreraRunnable implements Runnable {
    final TaxiActivity activity;


    private final Carrera carrera;
    private final ImageView imageView;

    StartCarreraRunnable(TaxiActivity parent,
                         Carrera aCarrera,
                         ImageView aImageView) {
        this.activity = parent;
        this.carrera = aCarrera;
        this.imageView = aImageView;

    }

    @Override
    public void run() {
        final TaxiServerClient client = new TaxiServerClient(this.activity.getParent());

        final String response =
                client.operateCarrera("empezar", null,
                        null,
                        TaxiActivity.currentLocation.getLongitude(),
                        TaxiActivity.currentLocation.getLatitude(),
                        this.activity.address,
                        String.valueOf(this.carrera.getRideId()),
                        this.activity.userData.getName(),
                        this.activity.userData.getEmail());

        if ("-2".equals(response)) {
            this.activity.runOnUiThread(new Thread(new StartFailedFreeRunnable(this, this.imageView)));
            // After a rejected start, the stored ride is overwritten with null in the same
            // preferences the marker listener reads.
            TaxiServerClient.saveCarrera(this.activity.carreraPrefs, null);

        }
        else if ("-1".equals(response)) {
            Log.e("TaxiActivity", "no se ha podido empezar la carrera");
            this.activity.runOnUiThread(new Thread(new StartErrorFreeRunnable(this, this.imageView)));
            TaxiServerClient.saveCarrera(this.activity.carreraPrefs, null);
        } else {
            Log.d("TaxiActivity", "todo correcto");
            // The lock is on the shared list itself, so this removal does not interleave with
            // other code that locks it. remove finds the entry through Carrera.equals.
            synchronized (ConsultaPosicion.carrerasPendientes) {
                ConsultaPosicion.carrerasPendientes.remove(carrera);
            }
        }
        if (activity.carreraDialog !=null) {
            activity.carreraDialog.dismiss();
            activity.carreraDialog=null;
        }
    }
}
