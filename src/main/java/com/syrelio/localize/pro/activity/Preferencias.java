/*
 * Shows the preference screen built from the preferencias XML resource and keeps the display on
 * while it is open; the platform's preference framework persists the chosen values.
 */
package com.syrelio.localize.pro.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.syrelio.localize.pro.R;

/**
 * Provides preference screen for user's configuration options.
 */
public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        addPreferencesFromResource(R.xml.preferencias);
    }
}
