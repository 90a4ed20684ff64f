/*
 * Runnable that makes one blocking enviarPosicion call marked not visible; onDestroy starts it on
 * its own thread.
 */
package com.syrelio.localize.pro.service;

class PositionSenderTask implements Runnable {

    final ConsultaPosicion consulta;

    PositionSenderTask(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }

    @Override
    public void run() {
        // Envia la posición como no visible
        consulta.enviarPosicion("0","0","0","1");
    }

}
