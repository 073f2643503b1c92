/*
 * Sends the activation request through WebRequestTask and acts on the server's JSON reply, showing
 * progress while it waits. Code 100 inside the data object means success. The task then saves the
 * registration code, activation code, user name, product name and product url under keys prefixed
 * with the product id. It also derives the playback key and builds a player intent, then opens the
 * file if it is already archived or offers to archive it. Any other code only shows the server's
 * message.
 */
package app.activation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import ir.elmevex.videoencryption.Act_Video_Player;
import ir.elmevex.videoencryption.Application;
import ir.elmevex.videoencryption.MainActivity;
import ir.elmevex.videoencryption.R;

import org.json.JSONObject;

import app.storage.ArchiveUtils;
import e.a.a.model.ArchiveItem;
import e.a.a.net.WebRequestTask;

public class OnlineActivationTask extends WebRequestTask {
    public final String userName;
    public final ActivationClickListener activationClickListener;
    public final String activationCode;

    public OnlineActivationTask(ActivationClickListener activationClickListener, String url, Uri.Builder builder, String activationCode, String userName) {
        super(url, builder);
        this.activationClickListener = activationClickListener;
        this.activationCode = activationCode;
        this.userName = userName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The progress shown here is hidden first thing in onPostExecute, so every reply clears
        // it, whether or not it succeeded.
        Application.showProgress(MainActivity.getActivity(activationClickListener.owner.handler.activity));
    }

    @Override
    public void onPostExecute(String response) {
        Application.hideProgress();
        try {
            // A malformed reply, or one missing the data object or its code, throws and ends in
            // the connection-error toast.
            JSONObject allData = new JSONObject(response);
            JSONObject jsonObject = allData.getJSONObject("data");
            if (jsonObject.getInt("code") == 100) {
                String productId = activationClickListener.owner.productId;
                String registerCode = jsonObject.getString("register_code");
                SharedPreferences.Editor editor = activationClickListener.owner.preferences.edit();
                // ActivityResultHandler reads these keys on the next open, so a stored reg value
                // makes later opens skip the registration dialog.
                editor.putString(productId + "reg", registerCode);
                editor.putString(productId + "act", activationCode);
                editor.putString(productId + "name", userName);
                String productName = jsonObject.getString("product");
                editor.putString(productId + "product", productName);
                String productUrl = jsonObject.getString("product_url");
                editor.putString(productId + "url", productUrl);
                // apply writes in the background. The values used below come from local variables,
                // not from the preferences.
                editor.apply();
                // Uses the plain device id kept by the listener, not the interleaved text shown,
                // together with the activation code read again from its field.
                String key = MainActivity.decodeWithKeys(activationClickListener.owner.handler.activity, registerCode, activationClickListener.deviceId, activationClickListener.activationField.getText().toString());
                Intent intent = new Intent(MainActivity.getActivity(activationClickListener.owner.handler.activity), Act_Video_Player.class);
                intent.putExtra("alg", "AES");
                intent.putExtra("key", key);
                intent.putExtra("url", jsonObject.getString("product_url"));
                intent.putExtra("device_id", userName + "\n" + activationCode);
                // The listener's file is the working copy in the cache. raw_path is added only
                // when the pick gave a direct file.
                intent.putExtra("path", activationClickListener.file.getAbsolutePath());
                intent.putExtra("product_id", productId);
                if (activationClickListener.owner.file != null) {
                    intent.putExtra("raw_path", activationClickListener.owner.file.getAbsolutePath());
                }
                // The registration dialog closes before the uri check, so a missing uri leaves the
                // user with only a toast.
                activationClickListener.dialog.dismiss();
                if (activationClickListener.owner.uri == null) {
                    Toast.makeText(MainActivity.getActivity(activationClickListener.owner.handler.activity), R.string.error_accessing_file, Toast.LENGTH_SHORT).show();
                } else {
                    // If the file is already archived, this bumps the visit count, saves it and
                    // opens the player. If the lookup returns null, nothing opens.
                    if (ArchiveUtils.isArchived(MainActivity.getActivity(activationClickListener.owner.handler.activity), activationClickListener.owner.uri.toString())) {
                        ArchiveItem item = ArchiveUtils.getArchiveByPath(MainActivity.getActivity(activationClickListener.owner.handler.activity), activationClickListener.owner.uri.toString());
                        if (item != null) {
                            item.visitCount++;
                            ArchiveUtils.updateArchive(MainActivity.getActivity(activationClickListener.owner.handler.activity), item);
                            activationClickListener.owner.handler.activity.startActivity(intent);
                            if (MainActivity.getPermissionGranted(activationClickListener.owner.handler.activity)) {
                                MainActivity.getActivity(activationClickListener.owner.handler.activity).finish();
                            }
                        }

                    } else {
                        // If the file is not archived yet, the uri and intent go to the activity's
                        // archive dialog.
                        MainActivity.showArchiveDialogFor(activationClickListener.owner.handler.activity, activationClickListener.owner.uri.toString(), intent);
                    }
                }

            } else {
                // A failure reply with no message field passes silently.
                if (jsonObject.has("message")) {
                    Toast.makeText(MainActivity.getActivity(activationClickListener.owner.handler.activity), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("error online-activation", " " + e.getMessage());
            Toast.makeText(MainActivity.getActivity(activationClickListener.owner.handler.activity), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
        }
    }
}
