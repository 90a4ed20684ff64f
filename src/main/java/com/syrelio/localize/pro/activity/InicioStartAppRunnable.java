package com.syrelio.localize.pro.activity;

import android.util.Log;

/**
 * UI-thread step posted by InicioLocationRunnable after its address lookup. It logs and calls
 * iniciarApp, not empezarApp, on the activity.
 */
class InicioStartAppRunnable implements Runnable {
    final InicioLocationRunnable runnable;

    InicioStartAppRunnable(final InicioLocationRunnable r) {
        runnable = r;
    }

    @Override
    public void run() {
        Log.d("InicioActivity", "iniciarApp en empezar app del hilo");
        runnable.activity.iniciarApp();
    }
}
