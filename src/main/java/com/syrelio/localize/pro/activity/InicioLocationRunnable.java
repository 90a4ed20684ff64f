package com.syrelio.localize.pro.activity;

class InicioLocationRunnable implements Runnable {
    final InicioActivity activity;

    InicioLocationRunnable(final InicioActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        // Buscamos la dirección de nuestra posición en un hilo distinto al
        // de la actividad para que no se bloquee.

        activity.buscarDireccion(activity.localizador.getLastLocation().getLatitude(),
                activity.localizador.getLastLocation().getLongitude());
        // Posted only after the blocking address lookup returns. The Thread is never started;
        // runOnUiThread just calls its run method.
        activity.runOnUiThread(new Thread(new InicioStartAppRunnable(this)));
    }
}
