/*
 * On the back key it closes the update progress dialog and finishes the main activity, abandoning
 * the update. It returns false, so the event is left unconsumed.
 */
package app.activation;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ir.elmevex.videoencryption.MainActivity;

public class UpdateBackKeyListener implements DialogInterface.OnKeyListener {
    public final UpdateCheckTask updateTask;

    public UpdateBackKeyListener(UpdateCheckTask updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This needs showProgressDialog to have run, because getProgressDialog only returns
            // that field.
            UpdateCheckTask.getProgressDialog(updateTask).dismiss();
            MainActivity.getActivity(updateTask.activity).finish();
        }
        return false;
    }
}
