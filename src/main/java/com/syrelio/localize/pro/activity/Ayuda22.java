/*
 * Before showing ayuda22, points lanzarAyudaAnt at Ayuda21 and lanzarAyudaSig at Ayuda23.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda22 extends Ayuda21 {

	@Override
	protected void mostrarPagina() {
		anterior = Ayuda21.class;
		siguiente = Ayuda23.class;
		mostrar(R.string.ayuda22, new PreviousHelp22Listener(this), new NextHelp22Listener(this));
	}
}
