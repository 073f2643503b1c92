/*
 * Runs the activation request that ArchiveActivationClickListener built, as a WebRequestTask.
 * onPreExecute shows a please-wait dialog that can't be cancelled, and onPostExecute closes it and
 * parses the response body. On code 100 it saves the register code and product details under the
 * product id, derives the key and launches Act_Video_Player with the same extras
 * Act_Archive.openArchive sets for an activated product. Other outcomes leave the registration
 * form open. progressDialog is assigned in onPreExecute and read in onPostExecute, so that order
 * is required.
 */
package app.activation;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import e.a.a.net.WebRequestTask;

import ir.elmevex.videoencryption.Act_Archive;
import ir.elmevex.videoencryption.Act_Video_Player;
import ir.elmevex.videoencryption.R;

import org.json.JSONObject;

/**
 * Sends the activation request. On success it stores the registration in preferences and opens the
 * player for the archive file.
 */
public class ArchiveOnlineActivationTask extends WebRequestTask {
    public final ArchiveActivationClickListener registrationListener;
    public final String activeCode;
    public final String fullName;
    /**
     * Assigned in onPreExecute and dismissed first in onPostExecute.
     */
    public Dialog progressDialog;

    /**
     * The url and query go to WebRequestTask; the activation code and name are kept for the
     * success path.
     */
    public ArchiveOnlineActivationTask(ArchiveActivationClickListener registrationListener, String url, Uri.Builder builder, String activeCode, String fullName) {
        super(url, builder);
        this.registrationListener = registrationListener;
        this.activeCode = activeCode;
        this.fullName = fullName;
    }

    @Override
    public void onPostExecute(String result) {
        // The dialog is dismissed before parsing, so it closes on every outcome, including parse
        // errors.
        progressDialog.dismiss();

        Log.e("res online-activation", " " + result);
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.getJSONObject("data");
            // The expected shape is {"data":{"code":..., ...}}; a missing "data" or "code" throws
            // a JSONException, which the catch below handles.
            int code = data.getInt("code");
            // Code 100 means activation succeeded. Any other code shows the server's message if
            // one is present, and otherwise does nothing.
            if (code == 100) {
                String regCode =data.getString("register_code");
                SharedPreferences.Editor editor = registrationListener.registration.prefs.edit();
                // Each preference key is prefixed with the product id, so every item keeps its own
                // reg, act, name, product and url values.
                editor.putString(registrationListener.registration.productId + "reg", regCode);
                editor.putString(registrationListener.registration.productId + "act", activeCode);
                editor.putString(registrationListener.registration.productId + "name", fullName);
                // If "product" or "product_url" is missing, the throw comes before apply, so none
                // of these queued values is written.
                editor.putString(registrationListener.registration.productId + "product", data.getString("product"));
                editor.putString(registrationListener.registration.productId + "url", data.getString("product_url"));
                editor.apply();
                // The key is derived from the returned register code, the unformatted device text
                // and the activation field's current text.
                String token = Act_Archive.decodeKeyOf(
                        registrationListener.registration.activity,
                        regCode,
                        registrationListener.deviceText,
                        registrationListener.activeCodeField.getText().toString()
                );
                Intent intent = new Intent(Act_Archive.getActivity(registrationListener.registration.activity), Act_Video_Player.class);
                // "AES" reaches Cipher.getInstance in the player, which uses the bytes of the key
                // string as the AES key.
                intent.putExtra("alg", "AES");
                intent.putExtra("key", token);
                // The name and activation code on two lines; the player passes this string to
                // WatermarkLayoutListener as the watermark text.
                intent.putExtra("device_id", fullName+"\n"+activeCode);
                intent.putExtra("url", data.getString("product_url"));

                intent.putExtra("path", registrationListener.archiveFile.getAbsolutePath());
                Log.e("path", "" + registrationListener.archiveFile.getAbsolutePath());
                intent.putExtra("product_id", registrationListener.registration.productId);
                intent.putExtra("from", "archive");
                // raw_path is the archive's original uri string, and path is the truncated working
                // copy.
                intent.putExtra("raw_path", registrationListener.registration.archiveItem.path);
                // The registration form is closed before the player activity starts.
                registrationListener.dialog.dismiss();
                registrationListener.registration.activity.startActivity(intent);

            } else if (data.has("message")) {
                // A non-100 code with no "message" gives no feedback at all.
                Toast.makeText(Act_Archive.getActivity(registrationListener.registration.activity), data.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, including a null result or a missing JSON field, ends in the same
            // connection-error toast.
            Log.e("error online-activation", " " + e.getMessage());
            Toast.makeText(
                    Act_Archive.getActivity(registrationListener.registration.activity),
                    R.string.error_connecting_to_server,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onPreExecute() {
        // The superclass step runs before the wait dialog is built.
        super.onPreExecute();
        // Built on the archive activity's stored instance, which Act_Archive.onCreate sets.
        progressDialog = new Dialog(Act_Archive.getActivity(registrationListener.registration.activity));
        View view = registrationListener.registration.activity.getLayoutInflater().inflate(R.layout.dialog_please_wait, null);
        progressDialog.setContentView(view);
        // The dialog can't be cancelled; key events, including back, go to BackKeyExitListener,
        // which is given this task.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new BackKeyExitListener(this));
        progressDialog.show();
    }
}
