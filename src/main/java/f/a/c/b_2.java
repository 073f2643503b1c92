/*
 * Holds a weak Activity reference, empty at first, and registers lifecycle callbacks with the
 * application when built.
 */
package f.a.c;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public final class b_2 {
    public b_2(Application app) {
        a = new WeakReference<>(null);
        app.registerActivityLifecycleCallbacks(
                new a_2(this));
    }

    public void a(int ms) {
        synchronized (this) {
            try {
                // Blocks for up to ms milliseconds unless notified; 0 waits until notified, and an
                // interruption is ignored.
                wait(ms);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public WeakReference<Activity> a;
}
