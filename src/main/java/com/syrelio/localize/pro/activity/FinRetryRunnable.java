package com.syrelio.localize.pro.activity;

/**
 * Runs on the UI thread after a "-2" reply. It registers the driver again with the stored login and
 * location.
 */
class FinRetryRunnable implements Runnable {
    final FinSendResultRunnable sendResult;

    FinRetryRunnable(final FinSendResultRunnable owner) {
        sendResult = owner;
    }

    @Override
    public void run() {
        sendResult.activity.registerUser(sendResult.activity.usuario.getLastName1(),
                sendResult.activity.usuario.getLastName2(), sendResult.activity.ciudad,
                sendResult.activity.pais, sendResult.activity.lng, sendResult.activity.lat,
                sendResult.activity.usuario.getFirstName());
    }
}
