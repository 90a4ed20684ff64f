/*
 * Screen that only inflates the contacto layout; everything it shows, and any links in it, come
 * from that resource.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syrelio.localize.pro.R;

/**
 * Contact screen: the support mail address and web page, both linked.
 */
public class Contacto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto);
	}
}
