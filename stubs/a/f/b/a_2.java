package a.f.b;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the support library's shortened permission check: hands on to androidx's
 * ContextCompat.
 */
public class a_2 {

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
