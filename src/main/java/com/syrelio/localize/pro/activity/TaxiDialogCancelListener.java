/*
 * Button listener that cancels its own dialog and changes nothing else in TaxiActivity.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class TaxiDialogCancelListener implements android.content.DialogInterface.OnClickListener
{
    final TaxiActivity activity;

    TaxiDialogCancelListener(TaxiActivity parent)
    {
        activity=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
