/*
 * Positive button of the success dialog: it closes that dialog, tells the activity's listener that
 * the ride was accepted, then closes the ride info dialog.
 */
package com.syrelio.localize.pro.data;

import android.content.DialogInterface;

class AcceptDialogListener implements DialogInterface.OnClickListener {
	private final CarreraDialogFragment owner;
	AcceptDialogListener(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    dialog.cancel();
	    owner.listener.onCarreraAccepted(owner.carrera);
	    owner.infoDialog.cancel();
	}
}
