/*
 * Creates a please-wait dialog for the archive activity and puts it in slot 0 of an array shared
 * with the task that later dismisses it. It shows the dialog at once.
 */
package app.activation;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import ir.elmevex.videoencryption.Act_Archive;
import ir.elmevex.videoencryption.R;

public class ShowWaitDialogTask implements Runnable {
    public final Act_Archive archive;
    public final Dialog[] dialogs;

    public ShowWaitDialogTask(Act_Archive archive, Dialog[] dialogs) {
        this.archive = archive;
        this.dialogs = dialogs;
    }

    @Override
    public void run() {
        // Each run replaces slot 0, so only the latest dialog can be dismissed through the array.
        dialogs[0] = new Dialog(Act_Archive.getActivity(archive));
        View view = archive.getLayoutInflater().inflate(R.layout.dialog_please_wait, null);
        TextView txtMessage = view.findViewById(R.id.txt_message_wait);
        txtMessage.setText(R.string.please_waite_loading_file);
        dialogs[0].setContentView(view);
        dialogs[0].show();
    }
}
