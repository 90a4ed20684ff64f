/*
 * Help pages built on one layout: onCreate sets it and then calls mostrarPagina, which subclasses
 * override to pick the text and the two button listeners through mostrar. Moving between pages
 * goes through abrir, which starts the target and finishes the current page, so pages opened this
 * way don't pile up on the back stack.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.localize.pro.R;

/**
 * First help page. Every help page shows one text with a back and a forward button; each page
 * says which text and where its buttons lead.
 */
public class Ayuda extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		// Must follow setContentView, since mostrar looks up its views in that layout.
		mostrarPagina();
	}

	protected void mostrarPagina() {
		// After mostrar, the back button's label becomes the mapa string; subclasses that override
		// this method keep the layout's label.
		mostrar(R.string.ayuda1, new LaunchTaxiFromHelpListener(this), new LaunchHelp2FromHelpListener(this));
		((Button) findViewById(R.id.ayudaAnterior)).setText(R.string.mapa);
	}

	final void mostrar(int texto, View.OnClickListener anterior, View.OnClickListener siguiente) {
		((TextView) findViewById(R.id.ayudaTexto)).setText(texto);
		findViewById(R.id.ayudaAnterior).setOnClickListener(anterior);
		findViewById(R.id.ayudaSiguiente).setOnClickListener(siguiente);
	}

	final void abrir(Class<?> pagina) {
		startActivity(new Intent(this, pagina));
		// Because of finish, Back from the new page returns to whatever was below help, not to
		// this page.
		finish();
	}

	public void lanzarAyuda(View view) {
		abrir(Ayuda.class);
	}

	public void lanzarAyuda2(View view) {
		abrir(Ayuda2.class);
	}

	public void lanzarAyuda3(View view) {
		abrir(Ayuda3.class);
	}

	public void lanzarAyuda4(View view) {
		abrir(Ayuda4.class);
	}

	public void lanzarAyuda5(View view) {
		abrir(Ayuda5.class);
	}

	public void lanzarTaxi(View view) {
		abrir(TaxiActivity.class);
	}
}
