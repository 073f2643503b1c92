/*
 * Runs on the UI thread once the player intent for a registered product is ready. It opens the
 * player for a file already in the archive, bumping and saving its visit count first. Otherwise it
 * passes the uri and intent to the activity's archive dialog. Archive lookups use the uri's string
 * form.
 */
package app.activation;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import app.storage.ArchiveUtils;
import e.a.a.model.ArchiveItem;

public class OpenFileTask implements Runnable {
    public final Intent intent;
    public final ActivityResultHandler handler;
    public final Uri uri;

    public OpenFileTask(ActivityResultHandler handler, Uri uri, Intent intent) {
        this.handler = handler;
        this.uri = uri;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (uri == null) {
            Toast.makeText(MainActivity.getActivity(handler.activity), R.string.error_accessing_file, Toast.LENGTH_SHORT).show();
        } else {

            if (ArchiveUtils.isArchived(MainActivity.getActivity(handler.activity), uri.toString())) {
                ArchiveItem item = ArchiveUtils.getArchiveByPath(MainActivity.getActivity(handler.activity), uri.toString());
                // If the lookup returns null even though isArchived was true, nothing opens.
                if (item != null) {
                    item.visitCount++;
                    ArchiveUtils.updateArchive(MainActivity.getActivity(handler.activity), item);
                    handler.activity.startActivity(intent);
                    if (MainActivity.getPermissionGranted(handler.activity)) {
                        MainActivity.getActivity(handler.activity).finish();
                    }
                }
            } else {
                MainActivity.showArchiveDialogFor(handler.activity, uri.toString(), intent);
            }
        }

    }
}
