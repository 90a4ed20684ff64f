/*
 * Click handler for the cancel button: it starts the cancel request on a background thread, then
 * closes the ride info dialog.
 */
package com.syrelio.localize.pro.data;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {

	private final CarreraDialogFragment owner;
	CancelButtonListener(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

	@Override
	public void onClick(View view) {
		owner.cancelCarrera(owner.carrera);
		owner.infoDialog.cancel();
		
	}

}
