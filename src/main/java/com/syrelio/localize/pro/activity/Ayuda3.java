/*
 * Swaps in the ayuda3 text and two listeners; both button labels stay as the layout sets them.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda3 extends Ayuda {

	@Override
	protected void mostrarPagina() {
		mostrar(R.string.ayuda3, new LaunchHelp2FromHelp3Listener(this), new LaunchHelp4FromHelp3Listener(this));
	}
}
