/*
 * Dismisses the dialog held in slot 0 of a one-element array that it shares with the code that
 * created the dialog.
 */
package app.activation;

import android.app.Dialog;

public class DismissWaitRunnable implements Runnable {
    public final Dialog[] dialogs;

    public DismissWaitRunnable(ActivityResultHandler handler, Dialog[] dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        dialogs[0].dismiss();
    }
}
