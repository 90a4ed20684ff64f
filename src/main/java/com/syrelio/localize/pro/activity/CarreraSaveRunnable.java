package com.syrelio.localize.pro.activity;

/**
 * Holds the arguments for showErrorDialog so that call can be passed around as a Runnable and run
 * later, on whatever thread posts it.
 */
class CarreraSaveRunnable implements Runnable {
    final CarreraActivity activity;
    private final int index;
    private final String topic;
    private final String body;
    private final double latitude;
    private final double longitude;

    CarreraSaveRunnable(final CarreraActivity owner, final int index, final String topic,
            final String body, final double latitude, final double longitude) {
        activity = owner;
        this.index = index;
        this.topic = topic;
        this.body = body;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        activity.showErrorDialog(index, topic, body, latitude, longitude);
    }
}
