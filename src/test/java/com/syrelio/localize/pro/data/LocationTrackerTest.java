/*
 * Tests LocationTracker, a shared instance built with two PositionListener contexts, one standing
 * for an activity and one for a service. isBetterLocation decides whether a new fix replaces the
 * current one. The start and stop(boolean) calls must keep updates running while either listener
 * still wants them.
 */
package com.syrelio.localize.pro.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.syrelio.localize.pro.AppTest;

import org.junit.Test;

public class LocationTrackerTest extends AppTest {

    private static Location at(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * A ContextWrapper over the app, so it can serve wherever a Context is needed. It records only
     * the last location it receives and ignores the disabled callbacks.
     */
    private static class Listener extends android.content.ContextWrapper implements PositionListener {
        Location last;

        Listener(android.content.Context base) {
            super(base);
        }

        public void onGpsDisabled() {
        }

        public void onLocationUpdate(Location location) {
            last = location;
        }

        public void onWifiDisabled() {
        }
    }

    @Test
    public void betterLocationRule() {
        LocationTracker tracker = LocationTracker.getInstance(new Listener(device.app), null);
        long now = 1_000_000;
        // Rule traced from a current gps fix at time now with accuracy 10. Any fix beats none. A
        // fix 121 s newer wins even at accuracy 500, and one 121 s older loses even at accuracy 1.
        // A more accurate fix wins even when 1 s older, and a newer one of equal accuracy wins. At
        // accuracy 100 a newer fix wins from the same provider but loses from another. At 300 it
        // loses outright.
        Location current = at("gps", now, 10);
        assertTrue(tracker.isBetterLocation(current, null));
        assertTrue(tracker.isBetterLocation(at("network", now + 121_000, 500), current));
        assertFalse(tracker.isBetterLocation(at("gps", now - 121_000, 1), current));
        assertTrue(tracker.isBetterLocation(at("network", now - 1000, 5), current));
        assertTrue(tracker.isBetterLocation(at("gps", now + 1000, 10), current));
        assertTrue(tracker.isBetterLocation(at("gps", now + 1000, 100), current));
        assertFalse(tracker.isBetterLocation(at("network", now + 1000, 100), current));
        assertFalse(tracker.isBetterLocation(at("gps", now + 1000, 300), current));
    }

    @Test
    public void updatesRunWhileEitherSideListens() {
        Listener activity = new Listener(device.app), service = new Listener(device.app);
        LocationTracker tracker = LocationTracker.getInstance(activity, service);
        // Later calls, even with two nulls, get the same instance back.
        assertSame(tracker, LocationTracker.getInstance(null, null));
        tracker.start();
        // stop(false) must leave the tracker running, and fixes then still reach the service
        // listener. Only stop(true) ends the updates.
        tracker.stop(false);
        assertTrue(tracker.isRunning());
        device.step();
        device.await("fix", () -> service.last != null);
        tracker.stop(true);
        assertFalse(tracker.isRunning());
    }
}
