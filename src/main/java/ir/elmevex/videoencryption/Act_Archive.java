/*
 * Lists archived files and opens one for playback. loadArchives fills the RecyclerView from
 * ArchiveUtils.getArchivesByDate. playArchive runs openArchive on a new thread, which copies the
 * item into a cache work file and strips its trailing product id. It then launches
 * Act_Video_Player with the stored key material or posts ArchiveActivationDialogTask. openArchive
 * sets the shared workFile, and the form reads it through getWorkFile, so the form can only open
 * after the copy. The static helpers give the activation classes this activity and MainActivity's
 * device key, encoding and key routines.
 */
package ir.elmevex.videoencryption;

import a.a.a.m;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activation.DismissWaitTask;
import app.activation.DismissWaitTaskAlt;
import app.activation.ArchiveActivationDialogTask;
import app.activation.ShowWaitDialogTask;
import app.storage.ArchiveUtils;
import e.a.a.archive.ArchiveAdapter;
import e.a.a.model.ArchiveItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The archive: the archived files, oldest first; a tap plays one, a long press edits or deletes it.
 */
public class Act_Archive extends m {
    /**
     * Set to this in onCreate; getActivity returns it, so the helpers depend on onCreate having
     * run.
     */
    public Act_Archive activity;
    /**
     * Always cacheDir/temp.tmp, so each open overwrites the previous copy.
     */
    public File workFile;
    public RecyclerView recyclerView;

    public static Act_Archive getActivity(Act_Archive archive) {
        return archive.activity;
    }

    /**
     * Returns MainActivity.deriveKey(), which forms the part after the dash in the device text.
     */
    public static String getDeviceKey(Act_Archive archive) {
        return MainActivity.deriveKey();
    }

    public static File getWorkFile(Act_Archive archive) {
        return archive.workFile;
    }

    public static String base64Of(Act_Archive archive, String text) {
        return MainActivity.toBase64(text);
    }

    /**
     * Callers pass, in this order, the register code, the product-id-dash-device-key text and the
     * activation code.
     */
    public static String decodeKeyOf(Act_Archive archive, String md5, String name, String date) {
        return MainActivity.decodeAndVerify(md5, name, date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        a(findViewById(R.id.toolbar));
        activity = this;
        recyclerView = findViewById(R.id.recycler_archive);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadArchives();
    }

    public void loadArchives() {
        recyclerView.setAdapter(new ArchiveAdapter(this, ArchiveUtils.getArchivesByDate(this)));
    }

    public void playArchive(ArchiveItem item) {
        // openArchive does file I/O, so it runs on a fresh thread and sends all UI work back
        // through runOnUiThread.
        new Thread(() -> openArchive(item)).start();
    }

    // Off the UI thread: copies the archived file to the work file, cuts the "..." and product id
    // off its end, then opens the player or, for a product not activated yet, the activation form.
    private void openArchive(ArchiveItem item) {
        // One-element holder shared by ShowWaitDialogTask and both dismiss tasks, which run later
        // on the UI thread.
        Dialog[] dialogs = new Dialog[1];
        runOnUiThread(new ShowWaitDialogTask(this, dialogs));
        workFile = new File(getCacheDir(), "temp.tmp");
        String productId;
        try {
            // A false return (a missing source, for example) becomes an IOException, so copy and
            // scan failures take the same path.
            if (!ArchiveUtils.copyUriToFile(this, Uri.parse(item.path), workFile)) {
                throw new IOException("could not copy " + item.path);
            }
            productId = cutProductId(workFile);
        } catch (IOException e) {
            Log.e("archive", " " + e.getMessage());
            // After a failure the wait dialog is dismissed and neither the player nor the form
            // opens.
            runOnUiThread(new DismissWaitTask(this, dialogs));
            return;
        }
        runOnUiThread(new DismissWaitTaskAlt(this, dialogs));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String reg = sp.getString(productId + "reg", "");
        // An empty stored register code means the product was never activated here.
        if (reg.isEmpty()) {
            runOnUiThread(new ArchiveActivationDialogTask(this, productId, sp, item));
            return;
        }
        String act = sp.getString(productId + "act", "");
        Intent intent = new Intent(this, Act_Video_Player.class);
        intent.putExtra("alg", "AES");
        // Uses the same inputs as online activation: register code, "productId-deviceKey" and the
        // activation code.
        intent.putExtra("key", decodeKeyOf(this, reg, productId + "-" + getDeviceKey(this), act));
        intent.putExtra("device_id", sp.getString(productId + "name", "") + "\n" + act);
        intent.putExtra("url", sp.getString(productId + "url", ""));
        intent.putExtra("path", workFile.getAbsolutePath());
        intent.putExtra("product_id", productId);
        intent.putExtra("from", "archive");
        intent.putExtra("raw_path", item.path);
        startActivity(intent);
    }

    // The file ends with "...", then the product id: returns the id and cuts both off.
    private static String cutProductId(File file) throws IOException {
        try (RandomAccessFile rf = new RandomAccessFile(file, "rw")) {
            byte[] mark = new byte[3];
            // Scans backward from the last possible mark position, so the last "..." wins. For
            // "videoXYZ...ab" (13 bytes), positions 10 and 9 fail and 8 matches; the id is
            // 13-8-3=2 bytes, "ab", and the file is cut to 8 bytes. A file shorter than 3 bytes
            // skips the loop and throws.
            for (long at = rf.length() - 3; at >= 0; at--) {
                rf.seek(at);
                rf.readFully(mark);
                if (new String(mark).equals("...")) {
                    byte[] id = new byte[(int) (rf.length() - at - 3)];
                    // readFully left the pointer just past the mark, so this reads exactly the
                    // remaining bytes.
                    rf.readFully(id);
                    // Cuts the copy in place, leaving only the content the player decrypts.
                    rf.setLength(at);
                    return new String(id);
                }
            }
        }
        throw new IOException("no product id in " + file);
    }
}
