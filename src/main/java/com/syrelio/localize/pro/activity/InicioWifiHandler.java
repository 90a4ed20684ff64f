/*
 * Handler that reacts to a message whose arg1 is 1 by showing a dialog that says the network is
 * off. "Yes" goes to InicioWifiSettingsListener, which opens location settings, and "no" goes to
 * InicioWifiCancelListener, which calls empezarApp. Both mark wifiActivo true.
 */
package com.syrelio.localize.pro.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.syrelio.localize.pro.R;

class InicioWifiHandler extends Handler {
    final InicioActivity activity;

    InicioWifiHandler(final InicioActivity owner) {
        activity = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Any other arg1 is ignored, and no dialog is built for an activity that is finishing.
        if ((msg.arg1 == 1) && !activity.isFinishing()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            // setCancelable(false) means only one of the two buttons can close the dialog.
            alert.setMessage(activity.getString(R.string.networkOff)).setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.si), new InicioWifiSettingsListener(this));
            alert.setNegativeButton(activity.getString(R.string.no),
                    new InicioWifiCancelListener(this));
            final AlertDialog alertdialog = alert.create();
            alertdialog.show();
        }
    }
}
