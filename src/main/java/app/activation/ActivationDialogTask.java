/*
 * Builds and shows the registration dialog for a product with no stored registration; the result
 * handler runs it on the UI thread. It prefills the device-code field from the product id and a
 * per-device key. It then attaches a click listener that carries every field, the dialog and the
 * cache file on to online activation.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.io.File;

import app.storage.ArchiveUtils;

public class ActivationDialogTask implements Runnable {
    public final String productId;
    public final SharedPreferences preferences;
    public final File file;
    public final ActivityResultHandler handler;
    /**
     * Source uri of the opened file. The later success path needs it non-null to open or archive
     * the file.
     */
    public final Uri uri;

    public ActivationDialogTask(ActivityResultHandler handler, String productId, SharedPreferences preferences, File file, Uri uri) {
        this.handler = handler;
        this.productId = productId;
        this.preferences = preferences;
        this.file = file;
        this.uri = uri;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(MainActivity.getActivity(handler.activity), R.style.DialogStyle);
        dialog.setTitle(R.string.activation_title);
        @SuppressLint("InflateParams") View view = handler.activity.getLayoutInflater().inflate(R.layout.dialog_registration, null);
        EditText nameField = view.findViewById(R.id.et_full_name);
        EditText mobileField = view.findViewById(R.id.et_mobile);
        EditText emailField = view.findViewById(R.id.et_email);
        EditText deviceField = view.findViewById(R.id.et_deviceCode);
        EditText activationField = view.findViewById(R.id.et_activation_code);
        // Trimmed product id joined by a dash to the key derived for this activity; product "P1",
        // for example, gives "P1-" followed by that key.
        String deviceId = productId.trim() + "-" + MainActivity.deriveKeyFor(handler.activity);
        // Only the displayed text is interleaved. The listener keeps the plain id, which is used
        // later to derive the playback key.
        deviceField.setText(ArchiveUtils.interleaveChars(deviceId));
        AppCompatButton button = view.findViewById(R.id.btn_active);

        // The working copy set by the result handler, later passed to the player as its path.
        File file = MainActivity.getFile(handler.activity);
        button.setOnClickListener(new ActivationClickListener(this, nameField, mobileField, emailField, activationField, deviceField, deviceId, file, dialog));
        dialog.setContentView(view);
        dialog.show();
    }
}
