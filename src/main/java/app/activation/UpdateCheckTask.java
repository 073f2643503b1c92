/*
 * Reads a server answer for menu links and a newer app version, then either downloads and installs
 * the update or continues into the activity's own result handling. onPreExecute shows a global
 * progress indicator, and onPostExecute hides it, parses the JSON, stores five links in
 * MainActivity statics and default preferences, and compares versions. When an update is due, it
 * shows a non-cancelable percentage dialog and starts AppLinkDownloadTask on a new thread, which
 * calls download. download writes the APK, passes percentages to publishProgress, and opens the
 * installer only when the file's signatures match the installed app.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import e.a.a.net.WebRequestTask;

import ir.elmevex.videoencryption.Application;
import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateCheckTask extends WebRequestTask {
    public final MainActivity activity;
    /**
     * These three fields are set only by showProgressDialog and are null until it runs, so
     * onProgressUpdate and getProgressDialog depend on that call.
     */
    public TextView progressText;
    public ProgressBar progressBar;
    public Dialog progressDialog;

    public UpdateCheckTask(MainActivity activity, String url, Uri.Builder builder) {
        super(url, builder);
        this.activity = activity;
    }

    /**
     * Runs download on the caller's thread, so calling it from the UI thread would block on
     * network reads.
     */
    public static void startDownload(UpdateCheckTask updateTask, String url) {
        updateTask.download(url);
    }

    @Override
    public void onPostExecute(String result) {
        // Hides the indicator before the try, so it goes away on every path, including the
        // parse-error path.
        Application.hideProgress();
        Log.e("result", " " + result);
        try {
            // A null or non-JSON result throws here and falls to the outer catch. That catch shows
            // the connection-error toast and still continues like the no-update path.
            JSONObject json = new JSONObject(result);
            MainActivity.telegramLink = keepLink(json, "telegram_link");
            MainActivity.qaLink = keepLink(json, "Q_A_link");
            MainActivity.aboutUsLink = keepLink(json, "about_us_link");
            MainActivity.contactUsLink = keepLink(json, "contact_us_link");
            MainActivity.otherProductsLink = keepLink(json, "other_products_link");
            // This value is the fallback when the package lookup fails. A versionName that is not
            // a plain number makes parseFloat throw NumberFormatException, which the inner catch
            // does not take, so it reaches the outer catch.
            float ver = 1.3f;
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String version = packageInfo.versionName;
                ver = Float.parseFloat(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // getJSONObject and getDouble throw when android_os or app_version is missing, which
            // also ends in the outer catch.
            JSONObject android_os = json.getJSONObject("android_os");
            Log.e("ver", "" + ver);
            float app_version = (float) android_os.getDouble("app_version");
            Log.e("app_version", "" + app_version);
            // An update needs both status 100 and a strictly greater server version. For example,
            // versionName "1.3" with app_version 1.4 starts the download, while equal values take
            // the else branch.
            if (json.getInt("status") == 100 && app_version > ver) {
                showProgressDialog();
                // The dialog is created before the thread starts, so its views exist when progress
                // arrives.
                new Thread(new AppLinkDownloadTask(this, android_os)).start();
            } else {
                try {
                    // When getData() is null, this line throws before the permission flag and the
                    // result call, so neither of them runs.
                    Log.e("t",
                            " " + activity.getIntent().getData().getPath()
                    );
                    MainActivity.setPermissionGranted(activity, true);

                    // Re-enters the activity's result handling with request code 42, RESULT_OK and
                    // the launch intent, after marking permission granted.
                    activity.onActivityResult(
                            42, Activity.RESULT_OK,
                            activity.getIntent()
                    );
                } catch (Exception e) {
                    // ignored: the intent may carry no data
                }
            }
        } catch (Exception e) {
            Log.e("update_error", " " + e.getMessage());
            Toast.makeText(
                    MainActivity.getActivity(activity),
                    R.string.error_connecting_to_server,
                    Toast.LENGTH_SHORT
            ).show();
            // This repeats the no-update continuation, so a failed check still lets the activity
            // go on with its intent.
            try {
                Log.e("t",
                        " " + activity.getIntent().getData().getPath()
                );
                MainActivity.setPermissionGranted(activity, true);

                activity.onActivityResult(
                        42, Activity.RESULT_OK,
                        activity.getIntent()
                );
            } catch (Exception ee) {
                // ignored: the intent may carry no data
            }
        }
    }

    /** Keeps a link of the answer for the menu, in the preference of its name too. */
    private String keepLink(JSONObject json, String name) {
        // optString returns the default instead of throwing when the key is missing, so one absent
        // link does not abort the parse. The value is saved asynchronously by apply.
        String link = json.optString(name, "");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(name, link).apply();
        return link;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Application.showProgress(MainActivity.getActivity(activity));
    }

    @Override
    public void onProgressUpdate(String... progress) {
        // progress[0] is the decimal string built in download. For "25", the text becomes "25%"
        // and the bar, whose max is 100, moves to 25.
        int i = Integer.parseInt(progress[0]);
        progressText.setText(i + "%");
        progressBar.setProgress(i);
    }

    public static Dialog getProgressDialog(UpdateCheckTask updateTask) {
        return updateTask.progressDialog;
    }

    public final void showProgressDialog() {
        progressDialog = new Dialog(MainActivity.getActivity(activity));
        View progressView = MainActivity.getActivity(activity).getLayoutInflater().inflate(R.layout.dialog_update, null);
        progressText = progressView.findViewById(R.id.txt_progress);
        progressBar = progressView.findViewById(R.id.progress);
        // A max of 100 matches the percentage computed in download, so the bar's value is the
        // percent itself.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressText.setText("0%");
        progressDialog.setContentView(progressView);
        // Non-cancelable, so the back key and outside touches do not close the dialog by
        // themselves. The back key is handled only by UpdateBackKeyListener, which also finishes
        // the activity.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new UpdateBackKeyListener(this));
        progressDialog.show();
    }

    @SuppressLint("LongLogTag")
    public final void download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();
            // getContentLength returns an int, so a length above Integer.MAX_VALUE also reads as
            // -1.
            int contentLength = conn.getContentLength();
            File f = Environment.getExternalStorageDirectory();
            File file = new File(f, "Android/data/" + activity.getPackageName() + "/temp");
            // Creates the temp directory if it is absent. A writable plain file with that name is
            // replaced by a directory, while an unwritable one makes the FileOutputStream below
            // fail with FileNotFoundException.
            if (!file.exists()) {
                file.mkdirs();
            } else if (!file.isDirectory() && file.canWrite()) {
                file.delete();
                file.mkdirs();
            }
            File apkFile = new File(file, "temp.apk");
            if (apkFile.exists()) apkFile.delete();
            FileOutputStream fs = new FileOutputStream(apkFile);
            InputStream is = conn.getInputStream();
            long len = 0;
            byte[] data = new byte[1024];
            int count;
            // read may return fewer than 1024 bytes, so only count bytes are written and counted.
            while ((count = is.read(data)) != -1) {
                len += count;
                fs.write(data, 0, count);
                // The count is held in a long before multiplying. For example, 512000 bytes of
                // 2048000 gives 25. An answer of unknown length (-1) shows no percentage.
                if (contentLength > 0)
                    publishProgress(String.valueOf((int) (len * 100L / contentLength)));
            }
            fs.flush();
            fs.close();
            is.close();
            // The check runs only after the file is fully written and closed. A mismatched or
            // unparseable package is deleted, and no installer is started.
            if (!hasSameSignature(apkFile)) {
                apkFile.delete();
                Log.e("download", "package signature does not match");
                return;
            }
            // ACTION_VIEW with the package-archive MIME type hands the file to the system
            // installer. FLAG_ACTIVITY_NEW_TASK starts it in its own task, and the activity then
            // finishes.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
            );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException download", " " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e("ProtocolException download", " " + e.getMessage());
        } catch (MalformedURLException e) {
            Log.e("MalformedURLException download", " " + e.getMessage());
        } catch (IOException e) {
            Log.e("IOException download", " " + e.getMessage());
        }
    }

    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = activity.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as a package. The archive
        // must also name this app's package and carry signatures before any comparison.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // the count and each signature must match the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
