/*
 * Before showing ayuda23, points lanzarAyudaAnt at Ayuda22 and lanzarAyudaSig at Ayuda24.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda23 extends Ayuda21 {

	@Override
	protected void mostrarPagina() {
		anterior = Ayuda22.class;
		siguiente = Ayuda24.class;
		mostrar(R.string.ayuda23, new PreviousHelp23Listener(this), new NextHelp23Listener(this));
	}
}
