/*
 * Dismisses the dialog in slot 0 of the shared array, so it must run only after that slot has been
 * set.
 */
package app.activation;

import android.app.Dialog;

import ir.elmevex.videoencryption.Act_Archive;

public class DismissWaitTaskAlt implements Runnable {
    public final Dialog[] dialogs;

    public DismissWaitTaskAlt(Act_Archive archive, Dialog[] dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        dialogs[0].dismiss();
    }
}
