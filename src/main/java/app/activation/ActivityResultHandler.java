/*
 * Handles a file-pick result by copying the chosen file into a temporary working copy in the cache
 * directory, stripping a trailing product id from that copy, and then choosing between activation
 * and playback. Request code 500 comes from a file picker whose first selected name is joined to
 * its directory. Request code 42 returns a content uri whose extension must match the app's own.
 * If preferences hold a registration for the product id, a player intent goes to OpenFileTask;
 * otherwise ActivationDialogTask asks the user to register. UI work goes through runOnUiThread,
 * and the Looper checks let run execute on a thread without a looper.
 */
package app.activation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import ir.elmevex.videoencryption.Act_Video_Player;
import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.io.File;
import java.io.RandomAccessFile;

import app.storage.ArchiveUtils;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ActivityResultHandler implements Runnable {
    public final int resultCode;
    public final Intent data;
    public final int requestCode;
    /**
     * Activity whose static helpers hold the shared working file that every later step reads.
     */
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int resultCode, int requestCode, Intent data) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public void run() {
        // Any result other than RESULT_OK does nothing at all.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            // Set only for request 500. It becomes the raw_path extra and the activation task's
            // owner file.
            File selected = null;
            RandomAccessFile rf = null;
            if (requestCode == 500) {
                if (data != null) {
                    ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
                    if (result == null || result.getCount() <= 0) {
                        selected = null;
                    } else {
                        // The picker's path is joined directly to the first name, so it must
                        // already end in a separator.
                        String path = result.getPath() + result.getNames().get(0);
                        selected = new File(path);
                        uri = Uri.fromFile(selected);
                    }

                }
            } else if (requestCode == 42) {
                if (data != null) {
                    uri = data.getData();
                    String path = uri.getPath();
                    // Takes the text after the last dot, so "/x/movie.abc" gives "abc". A path
                    // with no dot yields the whole path, which then fails the comparison.
                    String ext = path.substring(path.lastIndexOf(".") + 1);
                    Log.e("ext", " " + ext);
                    if (!ext.equalsIgnoreCase(MainActivity.getExtension(activity))) {
                        // Toast needs a looper on the calling thread, so one is prepared when run
                        // executes on a bare thread.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        Toast.makeText(MainActivity.getActivity(activity), R.string.unknown_file, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            try {
                // A one-element array lets the wait dialog created on the UI thread be shared with
                // the runnables that dismiss it.
                Dialog[] dialogs = new Dialog[1];
                activity.runOnUiThread(new ShowWaitDialogRunnable(this, dialogs));
                try {
                    // The shared file field first points at the cache directory and then at
                    // temp.tmp inside it, so every later helper call sees the temporary copy.
                    MainActivity.setFile(activity, activity.getCacheDir());
                    if (MainActivity.getFile(activity).exists()) {
                        MainActivity.getFile(activity).delete();
                    }
                    MainActivity.getFile(activity).mkdirs();
                    MainActivity.setFile(activity, new File(MainActivity.getFile(activity), "temp.tmp"));
                    if (MainActivity.getFile(activity).exists() && !MainActivity.getFile(activity).isDirectory()) {
                        MainActivity.getFile(activity).delete();
                        MainActivity.getFile(activity).createNewFile();
                    }
                    // A false return is reported as lack of space and ends processing.
                    if (!ArchiveUtils.copyUriToFile(MainActivity.getActivity(activity), uri, MainActivity.getFile(activity))) {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        Toast.makeText(MainActivity.getActivity(activity), R.string.not_enough_space, Toast.LENGTH_SHORT).show();
                        activity.runOnUiThread(new DismissWaitRunnable(this, dialogs));
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("error1", " " + ex.getMessage());
                    return;
                } finally {
                    // Runs on every exit from the copy block, success or failure, so the wait
                    // dialog is always asked to close.
                    activity.runOnUiThread(new DismissWaitRunnableAlt(this, dialogs));
                }
                // The product id is stored at the end of the file after a "..." marker; read it and cut it off.
                rf = new RandomAccessFile(MainActivity.getFile(activity), "rw");
                // First reads the last three bytes. The loop below then slides a three-byte window
                // backward by one byte per pass.
                byte[] marker = new byte[3];
                rf.seek(rf.length() - marker.length);
                rf.readFully(marker, 0, marker.length);
                // idSize is the window's distance from the end of the file; starting at 2, the
                // first pass increments it to 3 and reads the last three bytes again.
                int idSize = marker.length - 1;
                // Stops when the window reads "...". For a file ending in "...AB12", the match is
                // at distance 7; the position moves just past the marker and idSize becomes 4, the
                // id length. With no marker, the seek eventually goes before the file start and
                // throws, which the outer catch handles.
                do {
                    idSize++;
                    rf.seek(rf.length() - idSize);
                    rf.readFully(marker, 0, marker.length);
                    String s = new String(marker);
                    Log.e("s", s);
                    if (s.equalsIgnoreCase("...")) {
                        rf.seek(rf.length() - idSize + 3);
                        idSize = idSize - 3;
                        break;
                    }

                } while (true);
                byte[] idBytes = new byte[idSize];
                // Reads the id bytes from just after the marker, using the platform charset.
                rf.readFully(idBytes, 0, idBytes.length);
                String product_id = new String(idBytes);
                Log.e("product_id", " " + product_id);
                // Cuts off the marker and the id so the working copy holds only the content; with
                // idSize 4, the file shrinks by 7 bytes.
                rf.setLength(rf.length() - idSize - 3);
                rf.close();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.getActivity(activity));
                // Preferences are keyed by the product id plus a suffix. An empty or missing reg
                // value means the product was never activated here.
                String reg = sp.getString(product_id + "reg", "");
                if (reg.isEmpty()) {
                    ActivationDialogTask runnable = new ActivationDialogTask(this, product_id, sp, selected, uri);
                    activity.runOnUiThread(runnable);
                } else {
                    // Rebuilds the device id used at activation, without interleaving or trimming,
                    // so the stored registration and activation codes decode to the playback key.
                    String deviceId = product_id + "-" + MainActivity.deriveKeyFor(activity);
                    String act = sp.getString(product_id + "act", "");
                    Intent intent = new Intent(MainActivity.getActivity(activity), Act_Video_Player.class);
                    intent.putExtra("alg", "AES");
                    intent.putExtra("key", MainActivity.decodeWithKeys(activity, reg, deviceId, act));
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("path", MainActivity.getFile(activity).getAbsolutePath());
                    // The player receives the stored name and activation code, joined by a
                    // newline, under device_id.
                    intent.putExtra("device_id", sp.getString(product_id + "name", "") + "\n" + act);
                    intent.putExtra("url", sp.getString(product_id + "url", ""));
                    if (selected != null) {
                        intent.putExtra("raw_path", selected.getPath());
                    }
                    activity.runOnUiThread(new OpenFileTask(this, uri, intent));
                }
            } catch (Exception ex) {
                Log.e("ererere", " " + ex.getMessage());
                ArchiveUtils.closeQuietly(rf);
            }
        }

    }
}
