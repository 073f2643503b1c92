/*
 * Builds a please-wait dialog on the main activity and stores it in slot 0 of an array shared with
 * a dismiss runnable. It shows the dialog unless the activity is finishing.
 */
package app.activation;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

public class ShowWaitDialogRunnable implements Runnable {
    public final ActivityResultHandler handler;
    public final Dialog[] dialogs;

    public ShowWaitDialogRunnable(ActivityResultHandler handler, Dialog[] dialogs) {
        this.handler = handler;
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        dialogs[0] = new Dialog(MainActivity.getActivity(handler.activity));
        View view = handler.activity.getLayoutInflater().inflate(R.layout.dialog_please_wait, null);
        TextView txtMessage = view.findViewById(R.id.txt_message_wait);
        txtMessage.setText(R.string.please_waite_loading_file);
        dialogs[0].setContentView(view);

        // The dialog is stored even when it is not shown, so a later dismiss of slot 0 still finds
        // a dialog instead of null.
        if (!MainActivity.getActivity(handler.activity).isFinishing()) {
            dialogs[0].show();
        }
    }
}
