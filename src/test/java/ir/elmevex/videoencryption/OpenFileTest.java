/*
 * Tests the .fla flow through MainActivity. A file arriving by view intent, document picker or
 * file picker is copied to cacheDir/temp.tmp without its tag. Without a stored registration the
 * activation form opens, checks its fields and sends the activation request. With a registration
 * stored, the file can be archived under a title or played straight away. setUp writes the file
 * and grants storage; open builds a new activity for it. Each test then waits for the dialog or
 * started intent it expects.
 */
package ir.elmevex.videoencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.storage.ArchiveUtils;
import e.a.a.model.ArchiveItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import standin.StandInServer;

/** Opening a .fla file, the activation form and the add-to-archive prompt. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    private MainActivity activity;
    private Uri file;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Version 1.3 matches the app, so no update flow competes with the file's dialogs.
        server = AppHost.serve("1.3", dir.getRoot());
        File fla = dir.newFile("lesson.fla");
        try (FileOutputStream out = new FileOutputStream(fla)) {
            // Plain bytes followed by a tag. The tag gives the P42 product id and is left out of
            // temp.tmp, as the assertions show.
            out.write("video bytes...P42".getBytes());
        }
        file = Uri.fromFile(fla);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        // Every call builds a new MainActivity, so calling it twice acts like a second launch with
        // the same file.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
    }

    /** The test begins behind the activation: it stores a registration itself. */
    private void register() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("P42reg", "stored").putString("P42act", "A-1").putString("P42name", "Sara").apply();
    }

    private Dialog activationForm() throws Exception {
        open();
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_active) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void notActivatedFileOpensTheActivationFormWithTheDeviceCode() throws Exception {
        Dialog form = activationForm();

        assertEquals(ArchiveUtils.interleaveChars("P42-" + MainActivity.deriveKey()),
                ((EditText) form.findViewById(R.id.et_deviceCode)).getText().toString());
        // The file is already copied to the cache before any activation happens.
        assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(activity.getCacheDir(), "temp.tmp").toPath()));
    }

    @Test
    public void fileChosenWithTheImageOpensTheSameWay() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        activity.findViewById(R.id.img_choose_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Tapping the image asks for a document with request code 42. Feeding the file URI back as
        // the result leads to the same form.
        assertEquals(42, picker.requestCode);

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_active) != null);
    }

    @Test
    public void fileFromTheFilePickerOpensTheSameWay() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        File fla = new File(file.getPath());
        // The result gives the folder with a trailing separator plus one file name, and is
        // delivered under request code 500.
        ExFilePickerResult picked = new ExFilePickerResult(fla.getParent() + File.separator, Collections.singletonList(fla.getName()));
        activity.onActivityResult(500, Activity.RESULT_OK, new Intent().putExtra(ExFilePicker.EXTRA_RESULT, picked));
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_active) != null);
    }

    @Test
    public void activationFormRefusesEachMissingOrWrongField() throws Exception {
        AppHost.checkRefusals(activationForm());
        AppHost.settle();
        // No refused form reaches the server: the only request is the update check.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void filledFormIsRefusedByTheLicenceServer() throws Exception {
        Dialog form = activationForm();
        AppHost.fill(form, "Sara", "09120000000", "", "A-1");
        AppHost.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("This activation code is not valid.", ShadowToast.getTextOfLatestToast());
        // Request 0 is the update check and request 1 is the activation, sent with os=android
        // ahead of the name.
        assertTrue(server.requests.get(1).startsWith("/pages/online_activation.php?os=android&name=U2FyYQ"));
        // After a refusal the form stays open, so the user can correct the code and resend.
        assertTrue(form.isShowing());
    }

    @Test
    public void filledFormWithoutServerToastsConnectionError() throws Exception {
        Dialog form = activationForm();
        // The server is stopped only once the form is up, so the update check has already
        // succeeded.
        server.stop();
        AppHost.fill(form, "Sara", "09120000000", "", "A-1");
        AppHost.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.error_connecting_to_server), ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog archivePrompt() throws Exception {
        // A stored registration replaces the activation form with the add-to-archive prompt.
        register();
        open();
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent player() throws Exception {
        AppHost.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Video_Player.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Answers yes to the prompt, waits for the title dialog that follows, enters the title and
     * presses the given button: positive saves, negative cancels.
     */
    private void archive(String title, int button) throws Exception {
        AlertDialog prompt = archivePrompt();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) titleDialog.findViewById(R.id.et_title)).setText(title);
        titleDialog.getButton(button).performClick();
    }

    @Test
    public void yesArchivesTheFileWithTodaysPersianDateThenPlays() throws Exception {
        archive("Lesson 1", DialogInterface.BUTTON_POSITIVE);
        Intent intent = player();

        ArchiveItem row = ArchiveUtils.getArchiveByPath(activity, file.toString());
        assertEquals("Lesson 1", row.title);
        // The date is in the Persian calendar, with a year from 1400 to 1499 and slash-separated
        // fields. The date itself is the message if the match fails.
        assertTrue(row.date, row.date.matches("14\\d\\d/\\d\\d/\\d\\d"));
        assertEquals(activity.getString(R.string.archive_inserted), ShadowToast.getTextOfLatestToast());
        assertEquals("AES", intent.getStringExtra("alg"));
        assertEquals("Sara\nA-1", intent.getStringExtra("device_id"));
        assertEquals("P42", intent.getStringExtra("product_id"));
        assertEquals(new File(activity.getCacheDir(), "temp.tmp").getAbsolutePath(), intent.getStringExtra("path"));
        assertNotNull(intent.getStringExtra("key"));
        // hasExtra is used because only the key's presence is checked here, not its value.
        assertTrue(intent.hasExtra("url"));
    }

    @Test
    public void noPlaysWithoutArchiving() throws Exception {
        // No skips the title dialog and plays at once.
        archivePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        player();
        assertNull(ArchiveUtils.getArchiveByPath(activity, file.toString()));
    }

    @Test
    public void cancelOnTheTitlePlaysWithoutArchiving() throws Exception {
        archive("Lesson 1", DialogInterface.BUTTON_NEGATIVE);

        player();
        assertNull(ArchiveUtils.getArchiveByPath(activity, file.toString()));
    }

    @Test
    public void archivedFilePlaysAtOnceAndCountsTheVisit() throws Exception {
        archive("Lesson 1", DialogInterface.BUTTON_POSITIVE);
        player();

        // A second open of an archived file shows no prompt. It plays at once, adds one to
        // visitCount and finishes the activity.
        open();
        player();
        assertEquals(1, ArchiveUtils.getArchiveByPath(activity, file.toString()).visitCount);
        assertTrue(activity.isFinishing());
    }
}
