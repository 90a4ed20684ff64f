/*
 * Each run reads the shared ConsultaPosicion flags at that moment, so a free/busy toggle or
 * visibility change made between runs changes what the next request reports. Along with the flags
 * it sends the alarm value fixed at construction, both the device and camera locations, the place
 * fields, and the user's name and email.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.service.ConsultaPosicion;
import com.syrelio.localize.pro.service.TaxiServerClient;

/** Sends the current position to the server and passes the result
 * to TaxiActivity.parsePositions.
 */
class PositionQueryRunnable implements Runnable
{
    private final String alarma;

    PositionQueryRunnable(TaxiActivity parent, String alarma)
    {
        this.activity=parent;
        this.alarma=alarma;
    }

    @Override
    public void run()
    {
        final TaxiServerClient client=new TaxiServerClient(activity.getParent());

        final String positions=client
                .sendPosition(ConsultaPosicion.estadoInicial,
                              ConsultaPosicion.estadoActual,
                              alarma,
                              TaxiActivity.currentLocation,
                              TaxiActivity.lastKnownLocation ,activity.country, activity.city, activity.userData.getName(), activity.userData.getEmail());
        // The reply is handed over unchanged, so parsePositions receives whatever sendPosition
        // returned, including any error text.
        activity.parsePositions(positions);
    }

    final TaxiActivity activity;
}
