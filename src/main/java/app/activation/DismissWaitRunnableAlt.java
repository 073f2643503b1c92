/*
 * Dismisses the dialog in slot 0 of a shared array, so the slot must be filled before this runs.
 */
package app.activation;

import android.app.Dialog;

public class DismissWaitRunnableAlt implements Runnable {
    public final Dialog[] dialogs;

    public DismissWaitRunnableAlt(ActivityResultHandler handler, Dialog[] dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        dialogs[0].dismiss();
    }
}
