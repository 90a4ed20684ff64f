/*
 * Reports the position to the server with both state flags forced to "1", whatever
 * ConsultaPosicion holds. It also sends the given alarm value, both locations, the place fields,
 * and the user's name and email. The server's reply is discarded.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.service.TaxiServerClient;

class SendUpdateRunnable implements Runnable
{
    final TaxiActivity activity;


    private final String alarma;
    
    SendUpdateRunnable(TaxiActivity parent, String alarma)
    {
        activity=parent;
        this.alarma=alarma;
    }

    @Override
    public void run()
    {
        final TaxiServerClient client=new TaxiServerClient(activity.getParent());
        client.sendPosition("1","1",alarma,
            TaxiActivity.currentLocation, TaxiActivity.lastKnownLocation,activity.country, activity.city, activity.userData.getName(), activity.userData.getEmail());
    }
}
