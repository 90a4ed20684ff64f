/*
 * Swaps in the ayuda4 text and two listeners; both button labels stay as the layout sets them.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda4 extends Ayuda {

	@Override
	protected void mostrarPagina() {
		mostrar(R.string.ayuda4, new LaunchHelp3FromHelp4Listener(this), new LaunchHelp5FromHelp4Listener(this));
	}
}
