package f.a.l;

import android.util.Log;

/**
 * Stand-in for the crash-report library's log delegate: writes to android.util.Log.
 */
public class b_2 {

    public int a(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public int b(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
