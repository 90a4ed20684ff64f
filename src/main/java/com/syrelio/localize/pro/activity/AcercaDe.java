/*
 * About screen whose onCreate hands each of its four buttons to its own click listener object. The
 * lanzar methods each start one outside intent: a mail draft to the address in the correoLocalize
 * string, the store page for this app's own package, or one of the two web addresses held in
 * string resources.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syrelio.localize.pro.R;

/**
 * About screen: write to us, rate the app, and share it on Twitter or Facebook.
 */
public class AcercaDe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
		findViewById(R.id.btnMensaje).setOnClickListener(new AcercaDeClickListener(this));
		findViewById(R.id.btnValorar).setOnClickListener(new AcercaDeRateListener(this));
		findViewById(R.id.btnTwitter).setOnClickListener(new AcercaDeTwitterListener(this));
		findViewById(R.id.btnFacebook).setOnClickListener(new FacebookClickListener(this));
	}

	public void lanzarMensaje(View view) {
		// ACTION_SENDTO with a mailto URI offers only mail apps; with none installed,
		// startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.correoLocalize))));
	}

	public void lanzarValorar(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public void lanzarTwitter(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter))));
	}

	public void lanzarFacebook(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook))));
	}
}
