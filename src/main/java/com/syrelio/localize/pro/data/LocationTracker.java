/*
 * Process-wide location source. getInstance creates it once from the first listener's application
 * and fills the listener slots. start registers one change listener for GPS and network fixes on
 * the main looper, and stop empties slots and ends updates once both are empty. The Application
 * lifecycle callbacks record which activity is pausing, stopping or being destroyed, so that
 * stop(false) can tell the current primary listener from a screen that has already been replaced.
 */
package com.syrelio.localize.pro.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One location source for the whole app, fed by GPS and the network. The visible activity
 * listens as the primary listener and the position service as the secondary one; updates run
 * while either of them listens.
 */
public class LocationTracker {

	/**
	 * 120000 ms; beyond this gap the newer fix wins and the older one loses, whatever their
	 * accuracy.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static LocationTracker instance;

	PositionListener primaryListener;
	PositionListener secondaryListener;
	Location lastLocation;

	private final LocationManager locationManager;
	private final LocationChangeListener changeListener = new LocationChangeListener(this);
	private boolean running = false;
	/** The screen whose onPause, onStop or onDestroy is running: a stop(false) meanwhile comes from it. */
	private Activity leaving;

	/**
	 * Needs the application context: the cast to Application fails for any other Context.
	 */
	private LocationTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
				// Set while the activity's pause step runs and cleared by the post callback, as
				// for stop and destroy below.
				leaving = activity;
			}

			public void onActivityPostPaused(Activity activity) {
				leaving = null;
			}

			public void onActivityStopped(Activity activity) {
				leaving = activity;
			}

			public void onActivityPostStopped(Activity activity) {
				leaving = null;
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				leaving = activity;
			}

			public void onActivityPostDestroyed(Activity activity) {
				leaving = null;
			}
		});
	}

	/**
	 * Each listener is also the Context the tracker starts from; a null argument keeps the
	 * listener already in that slot.
	 */
	public static synchronized LocationTracker getInstance(PositionListener primary, PositionListener secondary) {
		if (instance == null) {
			// The first call must pass at least one listener, and that listener must be a Context,
			// or the cast fails.
			Context context = (Context) (primary != null ? primary : secondary);
			instance = new LocationTracker(context.getApplicationContext());
		}
		if (primary != null) {
			instance.primaryListener = primary;
		}
		if (secondary != null) {
			instance.secondaryListener = secondary;
		}
		return instance;
	}

	/**
	 * A fix is better when there is none yet, when it is much newer, or when it is at least as
	 * accurate and not older; a newer fix that is less accurate only wins from the same provider
	 * and within a reasonable error.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		boolean isNewer = timeDelta > 0;
		// The cast truncates toward zero, so differences under one metre count as equal: 20.7
		// against 20.0 gives 0.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		if (accuracyDelta < 0) {
			return true;
		} else if (isNewer && accuracyDelta == 0) {
			return true;
		}
		boolean sameProvider = location.getProvider() == null
				? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		// Example: a newer fix from the same provider at 50 m against 20 m gives 30 and wins; at
		// 300 m it gives 280 and loses.
		return isNewer && accuracyDelta <= 200 && sameProvider;
	}

	/**
	 * Starts GPS and network updates; the best last known fix becomes the last location.
	 */
	public void start() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && isBetterLocation(known, lastLocation)) {
				lastLocation = known;
			}
			// Zero time and zero distance ask for every fix; the main looper makes the callbacks
			// arrive on the UI thread.
			locationManager.requestLocationUpdates(provider, 0, 0, changeListener, Looper.getMainLooper());
		}
		running = true;
	}

	/**
	 * A screen that leaves removes only itself: the screen that has taken its place keeps
	 * listening.
	 *
	 * @param service true when the position service leaves, false when the activity leaves
	 */
	public void stop(boolean service) {
		if (service) {
			secondaryListener = null;
		} else if (leaving == null || leaving == primaryListener) {
			primaryListener = null;
		}
		// Updates stop only when both slots are empty, so the service keeps fixes flowing after
		// the screen leaves.
		if (primaryListener == null && secondaryListener == null) {
			locationManager.removeUpdates(changeListener);
			running = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public Location getLastLocation() {
		return lastLocation;
	}
}
