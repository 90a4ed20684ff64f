/*
 * UI-thread step that shows the Registro activity's load error for the RegistroRegisterRunnable it
 * was built from.
 */
package com.syrelio.localize.pro.activity;

class RegistroErrorRunnable implements Runnable {
    final RegistroRegisterRunnable runnable;

    RegistroErrorRunnable(final RegistroRegisterRunnable r) {
        runnable = r;
    }

    @Override
    public void run() {
        runnable.activity.showLoadError();
    }
}
