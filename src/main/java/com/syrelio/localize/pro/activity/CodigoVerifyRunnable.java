/*
 * Runnable that holds a mail and code pair, so the call to IntroducirCodigo's sendUserRegistration
 * can be deferred to whatever thread runs it.
 */
package com.syrelio.localize.pro.activity;

class CodigoVerifyRunnable implements Runnable {
    final IntroducirCodigo activity;
    private final String user;
    private final String pass;

    CodigoVerifyRunnable(final IntroducirCodigo owner, final String user, final String pass) {
        activity = owner;
        this.user = user;
        this.pass = pass;
    }

    @Override
    public void run() {
        // Runs sendUserRegistration with the mail and code captured at construction.
        activity.sendUserRegistration(user, pass);
    }
}
