package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.service.TaxiServerClient;

class SendUpdateRunnable implements Runnable
{
    final TaxiActivity activity;


    private final String userId;
    
    SendUpdateRunnable(TaxiActivity parent, String aUserId)
    {
        activity=parent;
        userId=aUserId;
    }

    @Override
    public void run()
    {
        final TaxiServerClient client=new TaxiServerClient(activity.getParent());
        // Both state arguments are fixed to "1" here, unlike PositionQueryRunnable, which passes
        // ConsultaPosicion's current states. The reply is discarded.
        client.sendPosition("1","1",userId,
            TaxiActivity.currentLocation, TaxiActivity.lastKnownLocation,activity.country, activity.city, activity.userData.getName(), activity.userData.getEmail());
    }
}
