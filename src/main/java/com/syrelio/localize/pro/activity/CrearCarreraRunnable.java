/*
 * Background task that asks the server to create a ride at the device's current position and
 * address, tagged with the session user's name and email. A numeric reply becomes a Carrera stored
 * in the "mis_prefs" preferences. Error replies are reported on the UI thread through the error or
 * failure runnables. The ride dialog is closed at the end whatever the outcome.
 */
package com.syrelio.localize.pro.activity;

import android.content.Context;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.service.TaxiServerClient;

class CrearCarreraRunnable implements Runnable {
    final TaxiActivity activity;


    CrearCarreraRunnable(TaxiActivity parent) {
        this.activity = parent;


    }

    @Override
    public void run() {
        final TaxiServerClient client = new TaxiServerClient(this.activity.getParent());

        String response;
        // Creation sends no ride id. Success is the new ride's numeric id; "-2" is an error, and
        // "-1", no reply or any other text a failure.
        response = client.operateCarrera("crear",
                null,
                null,
                TaxiActivity.currentLocation.getLongitude(),
                TaxiActivity.currentLocation.getLatitude(),
                this.activity.address,
                null,
                this.activity.userData.getName(),
                this.activity.userData.getEmail());

        if ("-2".equals(response)) {
            this.activity.runOnUiThread(new Thread(new CrearCarreraErrorRunnable(this)));
        }
        else if ("-1".equals(response) || response == null || !response.matches("\\d+")) {
            this.activity.runOnUiThread(new Thread(new CrearCarreraFailureRunnable(this)));
        } else {
            Carrera carrera = new Carrera();

            // A digit string too long for int, such as eleven digits, makes Integer.valueOf throw
            // here.
            carrera.setRideId(Integer.valueOf(response));

            //guardar en local la carrera creada
            this.activity.defaultPrefs = this.activity.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);

            TaxiServerClient.saveCarrera(this.activity.defaultPrefs,carrera);

        }

        if (activity.carreraDialog !=null) {
            activity.carreraDialog.dismiss();
            activity.carreraDialog=null;
        }
    }

}
