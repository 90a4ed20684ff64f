package com.syrelio.localize.pro.activity;

class CodigoRunnable implements Runnable {
    final IntroducirCodigo activity;
    private final int index;

    CodigoRunnable(final IntroducirCodigo owner, final int index) {
        activity = owner;
        this.index = index;
    }

    @Override
    public void run() {
        // Defers showErrorDialog(index) so it can be posted as a Runnable.
        activity.showErrorDialog(index);
    }
}
