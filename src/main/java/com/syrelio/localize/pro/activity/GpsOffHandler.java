package com.syrelio.localize.pro.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.syrelio.localize.pro.R;

/**
 * Handler that shows a non-cancelable dialog saying GPS is off when a message arrives with arg1
 * equal to 1. The yes button opens location source settings through GpsSettingsListener, and the
 * no button only cancels. Any other arg1 is ignored.
 */
class GpsOffHandler extends Handler
{
    final TaxiActivity activity;

    GpsOffHandler(TaxiActivity parent)
    {
        activity=parent;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The isFinishing check keeps the dialog from being shown on an activity that is already
        // closing.
        if(msg.arg1 == 1 && !activity.isFinishing())
        {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);

            builder
                    .setMessage(activity.getString(R.string.gpsOff))
                    .setCancelable(false)
                    .setPositiveButton
                            (activity.getString(R.string.si), new GpsSettingsListener(this));

            builder.setNegativeButton(
                    activity.getString(R.string.no), new GpsDialogCancelListener(this));

            AlertDialog gpsDialog = builder.create();

            gpsDialog.show();
        }
    }
}
