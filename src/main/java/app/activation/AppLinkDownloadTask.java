/*
 * UpdateCheckTask starts this runnable on a new thread once an update is due. It reads app_link
 * from the android_os JSON and runs the blocking download on that thread.
 */
package app.activation;

import android.util.Log;

import org.json.JSONObject;

public class AppLinkDownloadTask implements Runnable {
    public final JSONObject appInfo;
    public final UpdateCheckTask updateTask;

    public AppLinkDownloadTask(UpdateCheckTask updateTask, JSONObject appInfo) {
        this.updateTask = updateTask;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        try {
            // A missing app_link throws JSONException here, and that or any other exception
            // escaping the download is only logged before the thread ends.
            UpdateCheckTask.startDownload(updateTask, appInfo.getString("app_link"));
        } catch (Exception e) {
            Log.e("down err", " " + e.getMessage());
        }
    }
}
