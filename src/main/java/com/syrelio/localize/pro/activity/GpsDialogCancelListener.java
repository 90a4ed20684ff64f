/*
 * Negative button of the GPS-off dialog; it only cancels the dialog and leaves location settings
 * untouched.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class GpsDialogCancelListener implements android.content.DialogInterface.OnClickListener
{
    final GpsOffHandler handler;

    GpsDialogCancelListener(GpsOffHandler parent)
    {
        handler=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
