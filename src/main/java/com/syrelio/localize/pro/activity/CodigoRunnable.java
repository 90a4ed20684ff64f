package com.syrelio.localize.pro.activity;

class CodigoRunnable implements Runnable {
    final IntroducirCodigo activity;
    private final int codigo;

    CodigoRunnable(final IntroducirCodigo owner, final int codigo) {
        activity = owner;
        this.codigo = codigo;
    }

    @Override
    public void run() {
        // Defers showErrorDialog(codigo) so it can be posted as a Runnable.
        activity.showErrorDialog(codigo);
    }
}
