/*
 * Removes map markers and cancels a queued removal callback, and each public method may run only
 * on the UI thread. clear cancels any pending removal first, so that callback cannot run after the
 * markers are gone. It then removes every marker and drops the list.
 */
package com.syrelio.localize.pro.data;

import com.google.android.gms.maps.model.Marker;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/*
* Class that is used to remove markers from the map.
*/
public class MarkerManager {
    private static final String className = MarkerManager.class.getSimpleName();
    private List<Marker> markers;
    private Handler handler;
    private Runnable pendingRemoval;
    private static int maxMarkers = 10;
    private static int delayMs = 2000;
    public static Resources resources;

    // Remove all markers from view and queue
    private void removeMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            // Setting the list to null makes a later call a no-op.
            markers = null;
        }
    }

    private void checkMainThread() {
        // Compares the calling thread's looper with the main one, and any other thread gets
        // IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "This call has to be made from the UI thread.");
        }
    }

    public void clear() {
        checkMainThread();
        if (handler != null) {
            cancelPendingRemoval();
        }
        removeMarkers();
    }

    // Cancel pending remove call
    public void cancelPendingRemoval() {
        checkMainThread();
        if (handler != null) {
            handler.removeCallbacks(pendingRemoval);
            // Clearing the handler makes later cancel calls skip the removeCallbacks step.
            handler = null;
        }
    }
}
