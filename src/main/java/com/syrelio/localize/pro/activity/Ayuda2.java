/*
 * Swaps in the ayuda2 text and two listeners; both button labels stay as the layout sets them.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda2 extends Ayuda {

	@Override
	protected void mostrarPagina() {
		mostrar(R.string.ayuda2, new LaunchHelpFromHelp2Listener(this), new LaunchHelp3FromHelp2Listener(this));
	}
}
