/*
 * Declines the archive title prompt. It closes the dialog but still opens the player with the
 * stored intent, and finishes the main activity only when the permission flag is set.
 */
package app.activation;

import android.content.DialogInterface;

import ir.elmevex.videoencryption.MainActivity;

public class ArchiveCancelListener implements DialogInterface.OnClickListener {
    public final AddArchiveListener owner;

    public ArchiveCancelListener(AddArchiveListener addArchiveListener) {
        this.owner = addArchiveListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.startActivity(owner.intent);
        if (MainActivity.getPermissionGranted(owner.activity)) {
            MainActivity.getActivity(owner.activity).finish();
        }
    }
}
