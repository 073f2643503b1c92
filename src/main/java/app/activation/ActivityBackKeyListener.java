/*
 * Closes the given activity when a dialog it is set on receives the back key. It returns false, so
 * the dialog's own key handling still runs.
 */
package app.activation;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ActivityBackKeyListener implements DialogInterface.OnKeyListener {
    public final Activity activity;

    public ActivityBackKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) activity.finish();
        return false;
    }
}
