/*
 * Dialog button handler that closes the dialog and opens the player with the stored intent without
 * archiving. It finishes the main activity only when MainActivity's permission flag is set.
 */
package app.activation;

import android.content.DialogInterface;
import android.content.Intent;

import ir.elmevex.videoencryption.MainActivity;

public class ContinueListener implements DialogInterface.OnClickListener {
    public final Intent intent;
    public final MainActivity activity;

    public ContinueListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(intent);
        if (MainActivity.getPermissionGranted(activity)) {
            MainActivity.getActivity(activity).finish();
        }
    }
}
