/*
 * Registered as lifecycle callbacks, it stores each newly created activity in tracker.a as a weak
 * reference. When that same activity stops, it notifies every thread waiting on the tracker's
 * monitor. The created and stopped callbacks are the only ones with effects; the others are empty.
 */
package f.a.c;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the last created activity in the tracker and wakes a thread waiting in b_2.a(int) when
 * that activity stops.
 */
public final class a_2 implements Application.ActivityLifecycleCallbacks {
    public final b_2 tracker;

    public a_2(b_2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The weak reference keeps the last activity from being held in memory after it is
        // destroyed.
        tracker.a = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The comparison is by identity, so another activity stopping wakes no one; a cleared
        // reference returns null and matches nothing.
        if (tracker.a.get() == activity) {
            // notifyAll needs the tracker's monitor held, or it throws
            // IllegalMonitorStateException.
            synchronized (tracker) {
                tracker.notifyAll();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
