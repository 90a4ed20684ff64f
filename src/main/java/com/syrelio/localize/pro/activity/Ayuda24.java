/*
 * Before showing ayuda24, points lanzarAyudaAnt at Ayuda23 and lanzarAyudaSig at Ayuda25.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda24 extends Ayuda21 {

	@Override
	protected void mostrarPagina() {
		anterior = Ayuda23.class;
		siguiente = Ayuda25.class;
		mostrar(R.string.ayuda24, new PreviousHelp24Listener(this), new NextHelp24Listener(this));
	}
}
