/*
 * Simulated system for the tests. launch and closeFinished keep a stack of ActivityControllers in
 * a phone's lifecycle order. step is one round: it reports a GPS fix when one is due, runs the
 * main looper, creates or destroys the position service when the app starts or stops it, opens the
 * app's own started activities and closes finished ones. await repeats step until a condition
 * holds. The service is built once up front, so binding and starting reach the same instance.
 */
package com.syrelio.localize.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syrelio.localize.pro.service.ConsultaPosicion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The system's part around the app under Robolectric: GPS fixes, starting and binding the
 * position service the app asks for, taking the screens it opens and finishes through their
 * lifecycle in a phone's order, and running the main looper while the app's threads work.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every screen opened, in order. */
    public final List<Activity> activities = new ArrayList<>();
    /** The open screens, bottom to top; only the top one is resumed. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public ServiceController<ConsultaPosicion> service;
    /**
     * Built at construction but created only when the app starts it; from then on, service points
     * at it.
     */
    private final ServiceController<ConsultaPosicion> pending = Robolectric.buildService(ConsultaPosicion.class);
    private final ComponentName serviceName = new ComponentName(app, ConsultaPosicion.class);

    public Device() {
        // Binding returns this binder even before the service is created, so a screen may bind
        // before step has started the service.
        shadowOf(app).setComponentNameAndServiceForBindService(serviceName, pending.get().onBind(null));
    }

    /** Stops the position service, as the system does when the app's process ends. */
    public void shutdown() {
        if (service != null) {
            // Draining both before and after destroy lets work already queued, and work queued by
            // destroy, finish before the test ends.
            drain();
            service.destroy();
            drain();
            service = null;
        }
    }

    /** Waits until the service's MQTT thread has run what it was handed. */
    private void drain() {
        try {
            java.lang.reflect.Field field = ConsultaPosicion.class.getDeclaredField("handler");
            field.setAccessible(true);
            android.os.Handler handler = (android.os.Handler) field.get(service.get());
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // The handler runs messages in order, so by the time this countdown runs, everything
            // posted before it has run.
            handler.post(done::countDown);
            done.await(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private double[] position;
    private long lastFix;

    /** The receiver's position from now on; it reports a fix every second, as a GPS does. */
    public void fix(double lat, double lng) {
        position = new double[] { lat, lng };
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled before the first report; step then repeats the fix once a
        // second for as long as position is set.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        report();
    }

    /** The receiver has no fix: nothing known, nothing reported. */
    public void noFix() {
        position = null;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clears the last known fixes but leaves the providers enabled; with position null, step
        // sends nothing more.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
    }

    private void report() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        // Accuracy 5 m at the current time; fixes one second apart are newer and equally accurate,
        // so isBetterLocation accepts each of them.
        location.setAccuracy(5);
        lastFix = System.currentTimeMillis();
        location.setTime(lastFix);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Opens a screen as Android does: the screen on top pauses before the new one resumes, then
     * stops (closeFinished destroys it if it has finished). A singleTop screen already on top
     * gets the intent.
     */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            // The screen below pauses first, as on a phone, whether the intent goes to a new
            // screen or to this single-top one.
            below.pause();
            if (below.get().getClass() == type && !below.get().isFinishing() && singleTop(type, intent)) {
                // Single-top order: the paused screen gets onNewIntent and then resumes, with no
                // new instance; a finishing screen is skipped and a new one built instead.
                below.newIntent(intent).resume();
                return type.cast(below.get());
            }
        }
        // setup runs create, start and resume on the new screen before the one below is stopped.
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        stack.add(opened);
        activities.add(opened.get());
        if (below != null) {
            below.stop();
        }
        return opened.get();
    }

    private boolean singleTop(Class<? extends Activity> type, Intent intent) {
        try {
            // Single top comes from the intent flag or the manifest's launchMode; a type missing
            // from the manifest fails the test.
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finished screen on top pauses, the open one below resumes, then the finished ones stop and go. */
    private void closeFinished() {
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : stack) {
            if (screen.get().isFinishing()) {
                finished.add(screen);
            }
        }
        if (finished.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        stack.removeAll(finished);
        // Example: the stack is Taxi, Ayuda, and Ayuda calls abrir(Ayuda2). launch builds Ayuda2
        // above the finishing Ayuda and stops Ayuda, so here the top is Ayuda2, nothing resumes,
        // and only Ayuda is closed. When the top itself has finished, it pauses, and the screen
        // below it restarts and resumes.
        if (finished.contains(top)) {
            top.pause();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        for (ActivityController<? extends Activity> screen : finished) {
            screen.close();
        }
    }

    /** Runs the main looper and the system's part until the condition holds. */
    public void await(String what, BooleanSupplier condition) {
        // The limit is 20 seconds. Each round runs step before checking, so the condition sees
        // what the looper and the app's threads have done, and the sleep gives those threads time
        // between rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One round of the system's part: services, started activities, the main looper. */
    public void step() {
        // At most one fix per second; rounds closer together than that send none.
        if (position != null && System.currentTimeMillis() - lastFix >= 1000) {
            report();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadow = shadowOf(app);
        Intent started;
        while ((started = shadow.getNextStartedService()) != null) {
            // Only the first start of ConsultaPosicion creates it; later starts while it runs are
            // taken off the queue with no further onStartCommand.
            if (serviceName.equals(started.getComponent()) && service == null) {
                service = pending.create().startCommand(0, 1);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = serviceName;
                // Listing it as running lets app code that asks ActivityManager for running
                // services find it.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
            }
        }
        Intent stopped;
        while ((stopped = shadow.getNextStoppedService()) != null) {
            if (serviceName.equals(stopped.getComponent()) && service != null) {
                // The MQTT handler drains before destroy, so queued work completes.
                drain();
                service.destroy();
                service = null;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
            }
        }
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            // Only explicit intents for this package open a screen; others, such as a mailto or
            // market view, are taken off the queue and dropped.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs after the new screens open, so a screen that finished while starting another is
        // first stopped beneath it, as on a phone.
        closeFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest screen of this type the app opened, or null. */
    public <T extends Activity> T last(Class<T> type) {
        // Scans newest first and includes screens that are already finished or closed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) {
                return type.cast(activities.get(i));
            }
        }
        return null;
    }
}
