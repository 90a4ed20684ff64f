/*
 * The coordinates fixed at construction go to TaxiServerClient.reverseGeocode, and the resulting
 * text is stored in the activity's shared address field before AddressDisplayRunnable shows it.
 * Writing the field first means the UI step and later ride requests, which also read
 * activity.address, use the same value.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.data.StringBundle;
import com.syrelio.localize.pro.service.TaxiServerClient;

/** Asks the server for the address of the specified coordinates
 * and shows it on the UI thread.
 */
class LocationLookupRunnable implements Runnable
{
    final TaxiActivity activity;
    
    LocationLookupRunnable(TaxiActivity parent, double latitude, double longitude)
    {
        this.activity=parent;
        this.latitude=latitude;
        this.longitude=longitude;
    }

    @Override
    public void run()
    {
        final TaxiServerClient client=new TaxiServerClient(activity.getParent());

        final StringBundle bundle=
                client.reverseGeocode(latitude, longitude);
        
        activity.address=bundle.getText();
        
        activity.runOnUiThread(new Thread(new AddressDisplayRunnable(this)));
        
    }

    private final double latitude;
    private final double longitude;
}
