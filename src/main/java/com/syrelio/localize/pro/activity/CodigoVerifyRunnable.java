package com.syrelio.localize.pro.activity;

class CodigoVerifyRunnable implements Runnable {
    final IntroducirCodigo activity;
    private final String topic;
    private final String body;

    CodigoVerifyRunnable(final IntroducirCodigo owner, final String to, final String data) {
        activity = owner;
        topic = to;
        body = data;
    }

    @Override
    public void run() {
        // Runs sendUserRegistration with the topic and body captured at construction.
        activity.sendUserRegistration(topic, body);
    }
}
