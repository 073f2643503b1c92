/*
 * Closes the dialog stored in slot 0 of an array shared with the code that filled it. A null slot
 * throws NullPointerException.
 */
package app.activation;

import android.app.Dialog;

import ir.elmevex.videoencryption.Act_Archive;

public class DismissWaitTask implements Runnable {
    public final Dialog[] dialogs;

    public DismissWaitTask(Act_Archive archive, Dialog[] dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        dialogs[0].dismiss();
    }
}
