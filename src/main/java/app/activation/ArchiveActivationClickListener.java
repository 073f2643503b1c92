/*
 * Turns a tap on the register button into an online activation request. The listener keeps the
 * form fields that ArchiveActivationDialogTask created, along with the plain device text, the work
 * file and the form dialog. onClick reads the fields and stops at the first invalid one. Otherwise
 * it builds the query and hands it to ArchiveOnlineActivationTask, which reads this listener's
 * fields back when the response arrives.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import ir.elmevex.videoencryption.Act_Archive;
import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import java.io.File;

/**
 * Validates the registration form and, only when every check passes, starts the online activation
 * request.
 */
public class ArchiveActivationClickListener implements View.OnClickListener {
    /**
     * The task that opened the form; the request task reaches the activity, product id,
     * preferences and archive item through it.
     */
    public final ArchiveActivationDialogTask registration;
    public final EditText nameField;
    public final EditText mobileField;
    public final EditText emailField;
    public final EditText activeCodeField;
    public final EditText deviceCodeField;
    /**
     * The plain "productId-deviceKey" string, not the interleaved text in deviceCodeField; the
     * success path derives the key from it.
     */
    public final String deviceText;
    /**
     * Work file resolved when the form opened; its absolute path becomes the player's path extra.
     */
    public final File archiveFile;
    /**
     * The registration form; only a code-100 response dismisses it, so after a failure it stays
     * open for another try.
     */
    public final Dialog dialog;

    public ArchiveActivationClickListener(ArchiveActivationDialogTask registration, EditText etFullName, EditText etMobile, EditText etEmail, EditText etActiveCode, EditText deviceCode, String deviceText, File archiveFile, Dialog dialog) {
        this.registration = registration;
        nameField = etFullName;
        mobileField = etMobile;
        emailField = etEmail;
        activeCodeField = etActiveCode;
        deviceCodeField = deviceCode;
        this.deviceText = deviceText;
        this.archiveFile = archiveFile;
        this.dialog = dialog;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Fields are checked in order. The first failing field gets focus and an error message,
        // and nothing is sent.
        String fullName = nameField.getText().toString();
        if (fullName.isEmpty()) {
            nameField.requestFocus();
            nameField.setError(registration.activity.getString(R.string.enter_name));
            return;
        }
        String mobile = mobileField.getText().toString();
        if (mobile.isEmpty()) {
            mobileField.requestFocus();
            mobileField.setError(registration.activity.getString(R.string.enter_mobile));
            return;
        }
        // The mobile number must be exactly 11 characters. Only the length is checked here.
        if (mobile.length() != 11) {
            mobileField.requestFocus();
            mobileField.setError(registration.activity.getString(R.string.mobile_not_11_chars));
            return;
        }
        String email = emailField.getText().toString();
        // Email is optional: an empty value passes, and any other value must pass
        // MainActivity.isValidEmail.
        if (!email.isEmpty() && !MainActivity.isValidEmail(email)) {
            emailField.requestFocus();
            emailField.setError(registration.activity.getString(R.string.email_not_valid));
            return;
        }

        String activeCode = activeCodeField.getText().toString();
        if (activeCode.isEmpty()) {
            activeCodeField.requestFocus();
            activeCodeField.setError(registration.activity.getString(R.string.enter_activ_code));
            return;
        }

        // Name, mobile and email go through Act_Archive.base64Of. The device code is sent as shown
        // in its field, which holds the interleaved form rather than deviceText.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("name", Act_Archive.base64Of(registration.activity, fullName))
                .appendQueryParameter("mobile", Act_Archive.base64Of(registration.activity, mobile))
                .appendQueryParameter("email", Act_Archive.base64Of(registration.activity, email))
                .appendQueryParameter("device_code", deviceCodeField.getText().toString())
                .appendQueryParameter("active_code", activeCode);
        // The activation code and name are passed unencoded because the success path stores them
        // and builds the player's device_id extra from them.
        new ArchiveOnlineActivationTask(this, "online_activation.php", builder, activeCode, fullName).execute();
    }
}
