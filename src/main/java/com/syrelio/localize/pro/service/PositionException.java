/*
 * Checked exception carrying the ConsultaPosicion it concerns.
 */
package com.syrelio.localize.pro.service;

class PositionException extends Exception {
    final ConsultaPosicion consulta;

    PositionException(ConsultaPosicion consulta) {
        this.consulta = consulta;
    }
}
