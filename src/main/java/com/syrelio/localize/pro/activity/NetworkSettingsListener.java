/*
 * Yes button of the network-off dialog: it starts the location source settings screen, the same
 * target GpsSettingsListener uses, from the handler's activity.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;

class NetworkSettingsListener implements android.content.DialogInterface.OnClickListener
{
    final NetworkOffHandler handler;

    NetworkSettingsListener(NetworkOffHandler parent)
    {
        handler=parent;
    }

    @Override
    public void onClick
            (DialogInterface dialog, int which)
    {
        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        handler.activity.startActivity(i);
    }
}
