/*
 * Checks the activation form the user filled in and, if every field passes, sends the details to
 * the server for online activation. The dialog task that built the form hands in the fields, the
 * device id and the cache file. The click passes them all to an OnlineActivationTask, which reads
 * them back through this object when the reply arrives.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.io.File;

public class ActivationClickListener implements View.OnClickListener {
    /**
     * Dialog task that built the form. Its handler's activity supplies strings and context, and
     * its product id and preferences are used once activation succeeds.
     */
    public final ActivationDialogTask owner;
    public final EditText nameField;
    public final EditText mobileField;
    public final EditText emailField;
    public final EditText activationField;
    public final EditText deviceField;
    /**
     * Plain product-and-key device id. The device field shows an interleaved form of it, and that
     * displayed text is what gets sent.
     */
    public final String deviceId;
    public final File file;
    public final Dialog dialog;

    public ActivationClickListener(ActivationDialogTask owner, EditText nameField, EditText mobileField, EditText emailField, EditText activationField, EditText deviceField, String deviceId, File file, Dialog dialog) {
        this.owner = owner;
        this.nameField = nameField;
        this.mobileField = mobileField;
        this.emailField = emailField;
        this.activationField = activationField;
        this.deviceField = deviceField;
        this.deviceId = deviceId;
        this.file = file;
        this.dialog = dialog;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Checks run in field order and stop at the first failure, focusing that field and showing
        // the error on it, so nothing is sent until all of them pass.
        String name = nameField.getText().toString();
        if (name.isEmpty()) {
            nameField.requestFocus();
            nameField.setError(owner.handler.activity.getString(R.string.enter_name));
            return;
        }
        String mobile = mobileField.getText().toString();
        if (mobile.isEmpty()) {
            mobileField.requestFocus();
            mobileField.setError(owner.handler.activity.getString(R.string.enter_mobile));
            return;
        } else if (mobile.length() != 11) {
            mobileField.requestFocus();
            mobileField.setError(owner.handler.activity.getString(R.string.mobile_not_11_chars));
            return;
        }
        String email = emailField.getText().toString();
        // Email is optional. An empty value skips validation and is still sent, encoded like the
        // others.
        if (!email.isEmpty()) {
            if (!MainActivity.isValidEmail(email)) {
                emailField.requestFocus();
                emailField.setError(owner.handler.activity.getString(R.string.email_not_valid));
                return;
            }
        }
        String activationCode = activationField.getText().toString();
        if (activationCode.isEmpty()) {
            activationField.requestFocus();
            activationField.setError(owner.handler.activity.getString(R.string.enter_activ_code));
            return;
        }
        // Name, mobile and email are Base64-encoded through the activity's helper, while the
        // device and activation codes go as typed. The builder carries only query parameters; the
        // endpoint name is passed to the task separately.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("os", "android")
                .appendQueryParameter("name", MainActivity.encodeToBase64(owner.handler.activity, name))
                .appendQueryParameter("mobile", MainActivity.encodeToBase64(owner.handler.activity, mobile))
                .appendQueryParameter("email", MainActivity.encodeToBase64(owner.handler.activity, email))
                .appendQueryParameter("device_code", deviceField.getText().toString())
                .appendQueryParameter("active_code", activationCode);
        // The request runs asynchronously, and the dialog stays open until the task reads a
        // success reply and dismisses it.
        new OnlineActivationTask(this, "online_activation.php", builder, activationCode, name).execute();
    }
}
