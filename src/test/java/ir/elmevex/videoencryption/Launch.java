/*
 * A manual runner rather than an assertion test. It starts StandInServer from
 * stubs/server.properties and launches MainActivity with a launcher intent, or with a view intent
 * for the -Dopen file. It answers any permission request as granted and waits for background work
 * to settle. It then prints the visible views, the latest dialog if it is showing, the last toast
 * and the next started intent. The printed text is the result, and the server is stopped at the
 * end.
 */
package ir.elmevex.videoencryption;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (README): starts the stand-in server, launches MainActivity as a phone's
 * launcher would (or, given -Dopen=file, as a viewer of that file), grants the storage permission
 * when asked, lets the work finish and prints what the screen shows. Surefire's default run skips
 * it: run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server.properties"));
        System.setProperty("videoencryption.server", server.start());
        String open = System.getProperty("open");
        // The path is made absolute so that Uri.fromFile yields a full file URI whatever the
        // working directory.
        Intent intent = open == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only the last permission request is answered. The grant goes to the shadow application
        // before onRequestPermissionsResult, so permission checks made during that callback see it
        // granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("asked for: " + String.join(", ", asked.requestedPermissions) + " (allowed)");
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // This takes one queued started intent off the queue. The intent printed at the end
            // then comes from work after the permission answer.
            shadowOf(activity).getNextStartedActivity();
        }
        AppHost.settle();
        // Whether the activity is finishing is printed because the app can close itself after
        // handing a file on.
        System.out.println("activity: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? null : started + " " + started.getExtras()));
        server.stop();
    }

    /**
     * Walks the view tree depth-first, skipping invisible views along with all their children.
     * EditText is tested before TextView because it is a subclass. EditTexts print hint and text
     * in brackets; other TextViews print only when non-empty. The indent never grows, so the
     * output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
