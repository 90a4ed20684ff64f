/*
 * Help page whose neighbours live in the anterior and siguiente fields, which lanzarAyudaAnt and
 * lanzarAyudaSig open through abrir. Subclasses set both fields in mostrarPagina, which onCreate
 * runs before any click can arrive.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

import com.syrelio.localize.pro.R;

/**
 * First page of the second help series; each page of the series names the pages beside it.
 */
public class Ayuda21 extends Ayuda {
	Class<?> anterior = Ayuda.class;
	Class<?> siguiente = Ayuda22.class;

	@Override
	protected void mostrarPagina() {
		mostrar(R.string.ayuda21, new PreviousHelp21Listener(this), new NextHelp21Listener(this));
	}

	public void lanzarAyudaSig(View view) {
		abrir(siguiente);
	}

	public void lanzarAyudaAnt(View view) {
		abrir(anterior);
	}
}
