package com.syrelio.localize.pro.activity;

import android.util.Log;

/**
 * UI-thread step posted by InicioLocationChangedRunnable after its address lookup. It logs and
 * calls empezarApp on the activity.
 */
class InicioLocationUiRunnable implements Runnable {
    final InicioLocationChangedRunnable runnable;

    InicioLocationUiRunnable(final InicioLocationChangedRunnable r) {
        runnable = r;
    }

    @Override
    public void run() {
        Log.d("InicioActivity", "iniciarApp onLocationChanged");
        runnable.activity.empezarApp();
    }
}
