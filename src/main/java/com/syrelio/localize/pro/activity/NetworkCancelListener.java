/*
 * Negative button of the dialog from NetworkOffHandler; it cancels that dialog and takes no
 * further action.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class NetworkCancelListener implements android.content.DialogInterface.OnClickListener
{
    final NetworkOffHandler handler;

    NetworkCancelListener(NetworkOffHandler parent)
    {
        handler=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
