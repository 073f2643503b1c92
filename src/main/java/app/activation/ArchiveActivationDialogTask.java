/*
 * Builds and shows the activation form for one archive item. Act_Archive.openArchive posts it to
 * the UI thread when no register code is stored for the product. run inflates the form, fills the
 * device code field and resolves the work file. It then wires the register button to
 * ArchiveActivationClickListener, passing this task so the later request can reach the activity,
 * product id, preferences and item.
 */
package app.activation;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import e.a.a.model.ArchiveItem;

import app.storage.ArchiveUtils;

import ir.elmevex.videoencryption.Act_Archive;
import ir.elmevex.videoencryption.R;

import java.io.File;

/**
 * Shows the activation form for one archive item. The values it saves are keyed by productId.
 */
public class ArchiveActivationDialogTask implements Runnable {
    /**
     * Supplies strings, the layout inflater and the context for starting the player.
     */
    public final Act_Archive activity;
    public final String productId;
    public final SharedPreferences prefs;
    /**
     * Its path becomes the player's raw_path extra after activation.
     */
    public final ArchiveItem archiveItem;

    public ArchiveActivationDialogTask(Act_Archive activity, String productId, SharedPreferences prefs, ArchiveItem archiveItem) {
        this.activity = activity;
        this.productId = productId;
        this.prefs = prefs;
        this.archiveItem = archiveItem;
    }

    /**
     * Creates and shows a Dialog, so it has to run on the UI thread; Act_Archive posts it with
     * runOnUiThread.
     */
    @Override
    public void run() {
        final Dialog dialog = new Dialog(Act_Archive.getActivity(activity), R.style.DialogStyle);
        dialog.setTitle(R.string.activation_title);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because dialog.setContentView attaches the view below.
        View view = inflater.inflate(R.layout.dialog_registration, null);
        EditText etFullName = view.findViewById(R.id.et_full_name);
        EditText etMobile = view.findViewById(R.id.et_mobile);
        EditText etEmail = view.findViewById(R.id.et_email);
        EditText deviceCode = view.findViewById(R.id.et_deviceCode);

        final EditText etActiveCode = view.findViewById(R.id.et_activation_code);
        // The device text is the trimmed product id, a dash, then this device's key. For example,
        // " ab " and "X1" give "ab-X1".
        final String deviceText = productId.trim() + "-" + Act_Archive.getDeviceKey(activity);
        // The field displays an interleaved form. The plain deviceText is passed on separately and
        // is used when deriving the key.
        deviceCode.setText(ArchiveUtils.interleaveChars(deviceText));

        Button btnRegister = view.findViewById(R.id.btn_active);
        // The work file is resolved now, while the form opens, and is later handed to the player
        // as its path.
        File archiveFile = Act_Archive.getWorkFile(activity);
        // Both the field and the plain deviceText go to the listener, because the request sends
        // the field's text while key derivation uses deviceText.
        btnRegister.setOnClickListener(new ArchiveActivationClickListener(this, etFullName, etMobile, etEmail, etActiveCode, deviceCode, deviceText, archiveFile, dialog));
        dialog.setContentView(view);
        dialog.show();
    }
}
