/*
 * Yes button of the GPS-off dialog: it starts the system location source settings screen, reaching
 * the activity through the handler it was built with.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;

class GpsSettingsListener implements android.content.DialogInterface.OnClickListener
{
    final GpsOffHandler handler;

    GpsSettingsListener(GpsOffHandler parent)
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
