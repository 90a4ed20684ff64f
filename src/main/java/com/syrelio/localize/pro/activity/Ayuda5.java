/*
 * Shows ayuda5 with its two listeners, then relabels the forward button with the mapa string, much
 * as the first page relabels its back button.
 */
package com.syrelio.localize.pro.activity;

import android.widget.Button;

import com.syrelio.localize.pro.R;

public class Ayuda5 extends Ayuda {

	@Override
	protected void mostrarPagina() {
		mostrar(R.string.ayuda5, new LaunchHelp4FromHelp5Listener(this), new LaunchTaxiFromHelp5Listener(this));
		((Button) findViewById(R.id.ayudaSiguiente)).setText(R.string.mapa);
	}
}
