/*
 * Tests MainActivity's start-up, the permission request, the update check against the server's
 * newest version, handing on a launching file, connection failure and the menu links. launch
 * serves a chosen version and grants storage before building the activity. Tests wait on
 * server.requests, toasts, dialogs or statics that the background work fills in.
 */
package ir.elmevex.videoencryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** The start, the update check and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() {
        // Only statics are cleared here; each test starts its own server through launch, or none
        // at all.
        AppHost.reset();
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it and cleared the field itself.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Version 1.3 matches the app's own version, shown in its title, so no update starts; 9.9 is
     * newer and triggers one.
     */
    private MainActivity launch(String version, Intent intent) throws Exception {
        server = AppHost.serve(version, dir.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startShowsTitleCopiesArchiveAndChecksForUpdate() throws Exception {
        MainActivity activity = launch("1.3", null);
        // Waiting for the first request and then settling lets the response be handled before
        // anything is checked.
        AppHost.until(() -> !server.requests.isEmpty());
        AppHost.settle();

        assertEquals("Secure Video Player v1.3", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("/pages/get-temporary-links.php?type=android", server.requests.get(0));
        // On a fresh start the archives table at cacheDir/db.db exists but is empty, and
        // getArchivesByDate returns null for it, not an empty list.
        assertNull(ArchiveUtils.getArchivesByDate(activity));
        assertEquals(new File(activity.getCacheDir(), "db.db").getPath(), ArchiveUtils.database.getPath());
        assertEquals(0, ArchiveUtils.database.rawQuery("select * from archives", null).getCount());
        // No toast shows that neither an update message nor a connection error appeared.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startWithoutPermissionAsksForItUntilDeniedForGood() throws Exception {
        server = AppHost.serve("1.3", dir.getRoot());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Without the permission the update check is never sent.
        assertTrue(server.requests.isEmpty());

        // A denial must not lead to another request: the last request stays the very same object.
        activity.onRequestPermissionsResult(96, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void newerVersionDownloadsAndDeletesAnApkNotSignedLikeTheApp() throws Exception {
        MainActivity activity = launch("9.9", null);
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/temp/temp.apk");
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_progress) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download reaches 100%, and the apk is then deleted because it is not a valid package
        // signed like the app. The dialog stays up, and no installer is started.
        AppHost.until(() -> "100%".equals(((TextView) dialog.findViewById(R.id.txt_progress)).getText().toString()) && !apk.exists());
        AppHost.settle();

        assertTrue(dialog.isShowing());
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionHandsTheLaunchingFileOn() throws Exception {
        File text = dir.newFile("notes.txt");
        // With no update pending, the viewed file is handed on; a .txt file gets the unknown_file
        // toast.
        launch("1.3", new Intent(Intent.ACTION_VIEW, Uri.fromFile(text)));
        AppHost.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerToastsConnectionError() throws Exception {
        MainActivity activity = launch("1.3", null);
        server.stop();
        // Clearing the field stops tearDown from stopping the server a second time.
        server = null;
        // Running prepareDatabase again with nothing listening ends in the connection-error toast.
        activity.prepareDatabase();
        AppHost.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.error_connecting_to_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensTheServersLinksAndTheArchive() throws Exception {
        MainActivity activity = launch("1.3", null);
        // The links come from the server response, so the test waits for one of them to be set.
        AppHost.until(() -> MainActivity.telegramLink != null);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_telegram));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://t.me/s/example", browser.getDataString());

        // Even with the static cleared, the about-us item still opens the server's link.
        MainActivity.aboutUsLink = null;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about_us));
        assertEquals("https://example.com/about-us", shadowOf(activity).getNextStartedActivity().getDataString());

        // The server sends an empty Q&A link, so the item reports not handled and starts nothing.
        assertFalse(shadowOf(activity).clickMenuItem(R.id.action_Q_A));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_archive);
        Intent archive = shadowOf(activity).getNextStartedActivity();
        assertNotNull(archive);
        assertEquals(Act_Archive.class.getName(), archive.getComponent().getClassName());
    }
}
