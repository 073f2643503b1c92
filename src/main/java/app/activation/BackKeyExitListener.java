/*
 * On the back key it finishes the archive activity, reached through the task's registration
 * listener, and then ends the whole process with System.exit(0). Other keys return false and pass
 * on.
 */
package app.activation;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ir.elmevex.videoencryption.Act_Archive;

public class BackKeyExitListener implements DialogInterface.OnKeyListener {
    public final ArchiveOnlineActivationTask task;

    public BackKeyExitListener(ArchiveOnlineActivationTask task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Act_Archive.getActivity(task.registrationListener.registration.activity).finish();
            System.exit(0);
            return true;
        }
        return false;
    }
}
