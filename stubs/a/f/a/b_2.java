package a.f.a;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for the support library's shortened permission request: hands on to androidx's
 * ActivityCompat.
 */
public class b_2 {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
