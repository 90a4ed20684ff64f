/*
 * Carries a registration result code and the location values to the UI thread, where
 * showErrorDialog builds the matching dialog; handleResult posts it for every code other than 1.
 */
package com.syrelio.localize.pro.data;

class ShowResultRunnable implements Runnable {
	final CarreraDialogFragment owner;
	private final int resultCode;
	private final String pais;
	private final String ciudad;
	private final double lng;
	private final double lat;
	
	ShowResultRunnable(CarreraDialogFragment carreraDialogFragment, int result, String pais, String ciudad, double lng, double lat) {
		this.owner = carreraDialogFragment;
		this.resultCode = result;
		this.pais = pais;
		this.ciudad = ciudad;
		this.lng = lng;
		this.lat = lat;
	}
	@Override
	public void run() {
		owner.showErrorDialog(resultCode, pais, ciudad, lng, lat);
	}
}
