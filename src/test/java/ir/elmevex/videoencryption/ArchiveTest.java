/*
 * Tests for Act_Archive over a database holding two rows that point at the same .fla file. They
 * cover list order, renaming and deleting through the long-press menu, and what a tap does with
 * and without a stored registration. setUp first runs MainActivity and settles, so
 * ArchiveUtils.database is open. It then inserts rows directly and builds the archive activity.
 * Helpers wait for RecyclerView children to appear. They follow each new dialog by waiting until
 * the latest AlertDialog differs from the one just clicked.
 */
package ir.elmevex.videoencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.ArchiveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.StandInServer;

/** The archive screen, playing from it and its activation form. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;
    private Act_Archive archive;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        server = AppHost.serve("1.3", dir.getRoot());
        // Without this grant MainActivity only asks for the permission and sends no request, as
        // MainActivityTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        File fla = dir.newFile("lesson.fla");
        try (FileOutputStream out = new FileOutputStream(fla)) {
            // Plain bytes followed by a tag. The player later gets P42 as the product id and a
            // copy holding only "video bytes", as the tests below assert.
            out.write("video bytes...P42".getBytes());
        }
        ArchiveUtils.getArchivesByDate(main);
        // The newer row goes in first, so oldest-first order in the list can only come from
        // sorting on date, not from insertion order.
        insert("Newer", "1403/01/05", Uri.fromFile(fla).toString());
        insert("Older", "1402/12/01", Uri.fromFile(fla).toString());
        archive = Robolectric.buildActivity(Act_Archive.class).setup().get();
        list = archive.findViewById(R.id.recycler_archive);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes straight into the archives table, bypassing app code, with visitCount starting at 0.
     */
    private static void insert(String title, String date, String path) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("date", date);
        row.put("path", path);
        row.put("visitCount", 0);
        ArchiveUtils.database.insert("archives", null, row);
    }

    private String title(int row) throws Exception {
        // Rows exist only after the RecyclerView lays them out, so this waits until the row at
        // that index is a child.
        AppHost.until(() -> list.getChildCount() > row);
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Long-presses a row and picks a menu item by index; the tests use 0 for edit and 1 for
     * delete. Returns the dialog that the choice opens.
     */
    private AlertDialog choose(int row, int item) throws Exception {
        title(row);
        list.getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        // The edit or delete dialog appears after the click is handled, so this waits for a dialog
        // other than the menu.
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Settling lets the database change and the list reload finish before the next assertion.
        AppHost.settle();
    }

    @Test
    public void listsOldestFirstThenEditsAndDeletes() throws Exception {
        assertEquals("Older", title(0));
        assertEquals("1402/12/01", ((TextView) list.getChildAt(0).findViewById(R.id.txt_date)).getText().toString());
        assertEquals("Newer", title(1));

        AlertDialog edit = choose(0, 0);
        EditText field = edit.findViewById(R.id.et_title);
        assertEquals("Older", field.getText().toString());
        // An empty title is refused with a toast, and the row keeps its old title.
        field.setText("");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(archive.getString(R.string.enter_archive_title), ShadowToast.getTextOfLatestToast());
        assertEquals("Older", title(0));

        edit = choose(0, 0);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Renamed");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", title(0));

        // After the rename, row 1 is the newer entry. The negative button keeps both rows; the
        // positive one deletes from both the list and the database.
        click(choose(1, 1), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        click(choose(1, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, ArchiveUtils.getArchivesByDate(archive).size());
    }

    @Test
    public void tapWithStoredRegistrationPlaysTheArchivedFile() throws Exception {
        // The preference keys carry the file's P42 prefix. That matches the stored registration to
        // this file, so a tap plays the file without showing the form.
        PreferenceManager.getDefaultSharedPreferences(archive).edit()
                .putString("P42reg", "stored").putString("P42act", "A-1").putString("P42name", "Sara").apply();
        title(0);
        list.getChildAt(0).performClick();
        AppHost.until(() -> shadowOf(archive).peekNextStartedActivity() != null);
        Intent intent = shadowOf(archive).getNextStartedActivity();

        assertEquals(Act_Video_Player.class.getName(), intent.getComponent().getClassName());
        assertEquals("archive", intent.getStringExtra("from"));
        assertEquals(ArchiveUtils.getArchivesByDate(archive).get(0).path, intent.getStringExtra("raw_path"));
        // device_id is the stored name and activation code joined by a newline.
        assertEquals("Sara\nA-1", intent.getStringExtra("device_id"));
        // The played copy holds only the bytes before the tag.
        assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(intent.getStringExtra("path")).toPath()));
    }

    @Test
    public void tapWithoutRegistrationOpensTheFormThatTheLicenceServerRefuses() throws Exception {
        title(0);
        list.getChildAt(0).performClick();
        // The form is recognised by its activate button, not just by being the latest dialog.
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_active) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals(ArchiveUtils.interleaveChars("P42-" + MainActivity.deriveKey()),
                ((EditText) form.findViewById(R.id.et_deviceCode)).getText().toString());

        AppHost.checkRefusals(form);
        // The email is empty here, yet the form is submitted, so the email field may be left
        // blank.
        AppHost.fill(form, "Sara", "09120000000", "", "A-1");
        AppHost.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("This activation code is not valid.", ShadowToast.getTextOfLatestToast());
        // From the archive, the activation query starts with name=. From MainActivity it starts
        // with os=android, as OpenFileTest checks.
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/pages/online_activation.php?name=U2FyYQ"));
    }
}
