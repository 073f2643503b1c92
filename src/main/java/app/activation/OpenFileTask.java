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
    public final ActivityResultHandler activity;
    public final Uri uri;

    public OpenFileTask(ActivityResultHandler handler, Uri uri, Intent intent) {
        this.activity = handler;
        this.uri = uri;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (uri == null) {
            Toast.makeText(MainActivity.getActivity(activity.activity), R.string.error_accessing_file, Toast.LENGTH_SHORT).show();
        } else {

            if (ArchiveUtils.isArchived(MainActivity.getActivity(activity.activity), uri.toString())) {
                ArchiveItem item = ArchiveUtils.getArchiveByPath(MainActivity.getActivity(activity.activity), uri.toString());
                if (item != null) {
                    item.status++;
                    ArchiveUtils.updateArchive(MainActivity.getActivity(activity.activity), item);
                    activity.activity.startActivity(intent);
                    if (MainActivity.getPermissionGranted(activity.activity)) {
                        MainActivity.getActivity(activity.activity).finish();
                    }
                }
            } else {
                MainActivity.showArchiveDialogFor(activity.activity, uri.toString(), intent);
            }
        }

    }
}
