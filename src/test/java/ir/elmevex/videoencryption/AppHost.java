/*
 * Support code shared by the Robolectric tests and the Launch command. serve writes a server
 * config and a fake apk into a folder, starts StandInServer on them and publishes its address in
 * the videoencryption.server system property. reset clears static fields of the app that would
 * otherwise carry over between tests in one sandbox. until and settle run the main looper, where
 * background AsyncTask results are delivered. Tests call reset and then serve before building an
 * activity, so each activity sees a new address, no leftover database and no leftover links. fill
 * and checkRefusals operate the activation form dialog.
 */
package ir.elmevex.videoencryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import app.storage.ArchiveUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the host does for the tests and the start command: the server, the looper, the clock. */
final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in server with the given newest version and points the app's setting at it. */
    static StandInServer serve(String version, File dir) throws IOException {
        // The apk holds only plain text, so a download of it can never be a valid package; the
        // update test depends on this.
        File apk = new File(dir, "update.apk");
        File config = new File(dir, "server.properties");
        try (FileWriter out = new FileWriter(apk)) {
            out.write("not an apk");
        }
        try (FileWriter out = new FileWriter(config)) {
            // Q_A_link is written with an empty value, and MainActivityTest relies on that to see
            // the Q&A menu item do nothing.
            out.write("app_version=" + version + "\napk=" + apk.getAbsolutePath() + "\ntelegram_link=https://t.me/s/example\n"
                    + "about_us_link=https://example.com/about-us\nQ_A_link=\n");
        }
        StandInServer server = new StandInServer(config);
        // start() returns the address. It has to be in the property before an activity is built,
        // or that activity would not see it.
        System.setProperty("videoencryption.server", server.start());
        return server;
    }

    /** Clears what the app keeps in statics between two tests of one sandbox. */
    static void reset() {
        ArchiveUtils.database = null;
        MainActivity.telegramLink = MainActivity.qaLink = MainActivity.aboutUsLink = null;
        MainActivity.contactUsLink = MainActivity.otherProductsLink = null;
        Application.activeCount = 0;
        Application.progressDialog = null;
    }

    /** Runs the UI thread's work until the condition holds; fails after ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the looper has run and the condition has been tested.
        // A condition that becomes true on the last pass therefore still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs all posted main-thread work, including AsyncTask completions, so state
            // the condition reads is current.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to post their next result.
            Thread.sleep(10);
        }
    }

    /** Runs the UI thread's work until background tasks and the UI thread have been quiet a while. */
    static void settle() throws InterruptedException {
        // On Android, AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; the cast exposes
        // getActiveCount.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // This needs 30 quiet checks in a row of about 10 ms each, roughly 300 ms. Any busy check
        // resets the count to zero. There is no deadline, so work that never stops keeps this loop
        // running.
        while (quiet < 30) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean idle = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /**
     * Each call sets all four fields and presses activate, so every call submits the form once.
     */
    static void fill(Dialog form, String name, String mobile, String email, String code) {
        ((EditText) form.findViewById(R.id.et_full_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_activation_code)).setText(code);
        form.findViewById(R.id.btn_active).performClick();
    }

    /** Each field of the activation form refused in turn, with its message and the focus. */
    static void checkRefusals(Dialog form) {
        Context context = form.getContext();
        // Each row holds name, mobile, email, code, the id name of the field expected to show the
        // error, and the name of the expected message's string resource. Each row fixes the fields
        // before the refused one, so only that field fails. A 4-digit mobile fails the length
        // check; an 11-digit one passes it.
        String[][] cases = {
                {"", "09120000000", "", "A-1", "et_full_name", "enter_name"},
                {"Sara", "", "", "A-1", "et_mobile", "enter_mobile"},
                {"Sara", "0912", "", "A-1", "et_mobile", "mobile_not_11_chars"},
                {"Sara", "09120000000", "sara@", "A-1", "et_email", "email_not_valid"},
                {"Sara", "09120000000", "sara@example.com", "", "et_activation_code", "enter_activ_code"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            // Ids and strings are stored as names, so they are resolved at run time through
            // getIdentifier in the app's package.
            EditText field = form.findViewById(context.getResources().getIdentifier(c[4], "id", context.getPackageName()));
            assertEquals(context.getString(context.getResources().getIdentifier(c[5], "string", context.getPackageName())), field.getError().toString());
            assertTrue(field.hasFocus());
            // Clearing the error means the next row's assertion sees only the error that row
            // produced.
            field.setError(null);
        }
    }
}
