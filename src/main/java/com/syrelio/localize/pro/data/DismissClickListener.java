/*
 * Button of the application-error dialog; it only cancels that dialog and leaves the ride info
 * dialog open.
 */
package com.syrelio.localize.pro.data;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final CarreraDialogFragment owner;

	DismissClickListener(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
