/*
 * Shows a non-cancelable dialog about the missing internet connection when a message arrives with
 * arg1 equal to 1 and the activity is not finishing. Yes opens the general system settings through
 * InternetSettingsListener, and no only cancels. Messages with any other arg1 do nothing.
 */
package com.syrelio.localize.pro.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.syrelio.localize.pro.R;

class InternetOffHandler extends Handler {
    final TaxiActivity activity;

    InternetOffHandler(TaxiActivity parent) {
        activity = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 1 && !activity.isFinishing()) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);

            builder
                    .setMessage(activity.getString(R.string.conexionInternet))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.si), new InternetSettingsListener(this));

            builder.setNegativeButton
                    (activity.getString(R.string.no), new InternetCancelListener(this));

            AlertDialog internetDialog = builder.create();

            internetDialog.show();
        }
    }
}
