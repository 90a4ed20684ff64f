/*
 * Positive button of the failure dialog: it closes that dialog and the ride info dialog without
 * notifying the listener.
 */
package com.syrelio.localize.pro.data;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	private final CarreraDialogFragment owner;
	CloseDialogListener(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.infoDialog.cancel();
	}
}
