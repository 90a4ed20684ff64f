/*
 * Last page of its series: lanzarAyudaAnt opens Ayuda24, and lanzarAyudaSig leaves help for
 * TaxiActivity.
 */
package com.syrelio.localize.pro.activity;

import com.syrelio.localize.pro.R;

public class Ayuda25 extends Ayuda21 {

	@Override
	protected void mostrarPagina() {
		anterior = Ayuda24.class;
		siguiente = TaxiActivity.class;
		mostrar(R.string.ayuda25, new PreviousHelp25Listener(this), new NextHelp25Listener(this));
	}
}
