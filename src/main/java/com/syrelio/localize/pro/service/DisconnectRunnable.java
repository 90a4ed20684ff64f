package com.syrelio.localize.pro.service;

class DisconnectRunnable implements Runnable {
    final ConsultaPosicion consulta;

    DisconnectRunnable(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    public void run() {
        try {
            this.consulta.mqttClient.a();
        } catch (a.a.a.a.a.i e) {
            e.printStackTrace();
        }

        // Cleared even when the call above throws, so state always ends disconnected.
        this.consulta.mqttClient = null;
        this.consulta.conectado = false;
        this.consulta.cancelarKeepalive();
    }
}
