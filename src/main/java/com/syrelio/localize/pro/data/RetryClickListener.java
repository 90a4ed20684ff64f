/*
 * Retry button of the invalid-code dialog: it carries the country, city and coordinates captured
 * when the dialog was built and hands them to openCodigoActivity.
 */
package com.syrelio.localize.pro.data;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final CarreraDialogFragment owner;
	private final String pais;
	private final String ciudad;
	private final double lng;
	private final double lat;
	
	RetryClickListener(CarreraDialogFragment carreraDialogFragment, String pais, String ciudad, double lng, double lat) {
		this.owner = carreraDialogFragment;
		this.pais = pais;
		this.ciudad = ciudad;
		this.lng = lng;
		this.lat = lat;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.openCodigoActivity(pais, ciudad, lng, lat);
	}
}
