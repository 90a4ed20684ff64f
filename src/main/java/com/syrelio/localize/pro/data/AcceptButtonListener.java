/*
 * Click handler for the accept button: it starts the ride acceptance on its owner, then closes the
 * ride info dialog.
 */
package com.syrelio.localize.pro.data;

import android.view.View;

class AcceptButtonListener implements View.OnClickListener {

	private final CarreraDialogFragment owner;
	AcceptButtonListener(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

	@Override
	public void onClick(View view) {
		owner.acceptCarrera(owner.carrera);
		owner.infoDialog.cancel();
		
	}

}
