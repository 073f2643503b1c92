/*
 * Handles the dialog button that offers to add the opened file to the archive. It shows a second
 * dialog asking for a title. The path and player intent stored here are read by the save and
 * cancel listeners, and both of them start the player afterwards.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

public class AddArchiveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String path;
    public final Intent intent;

    public AddArchiveListener(MainActivity activity, String path, Intent intent) {
        this.activity = activity;
        this.path = path;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity(activity));
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.dialog_archive_title, null);
        AppCompatEditText input = view.findViewById(R.id.et_title);
        builder.setTitle(R.string.add_to_archive);
        builder.setView(view);

        builder.setPositiveButton(R.string.register, new ArchiveSaveListener(this, input));
        builder.setNegativeButton(R.string.cancel, new ArchiveCancelListener(this));
        // The dialog cannot be cancelled, so the user must pick one of the two buttons, and either
        // button goes on to start the player.
        builder.setCancelable(false);
        builder.show();
    }
}
