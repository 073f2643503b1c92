/*
 * Runs the app's main screen. On creation it forces English, builds the toolbar and title, and
 * either prepares the local database or asks for storage permission; onRequestPermissionsResult
 * resumes the same path once permission is granted. prepareDatabase copies the bundled db.db into
 * the cache directory when no archive entries can be loaded, then starts an update check. Menu
 * items open links taken from static fields or, when those are null, from default shared
 * preferences, while static helpers derive a device key from the Wi-Fi MAC address and encode or
 * verify key strings in the triplet format shared by encodeKey and decodeAndVerify.
 */
package ir.elmevex.videoencryption;

import a.a.a.m;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.activation.ActivityResultHandler;
import app.activation.AddArchiveListener;
import app.core.activation.ChooseFileListener;
import app.activation.ContinueListener;
import app.activation.UpdateCheckTask;
import e.a.a.model.ArchiveItem;
import app.storage.ArchiveUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends m {

    /**
     * Current file, set and read only through setFile and getFile here.
     */
    public File file;
    public boolean permissionGranted = false;
    /**
     * Default extension value, exposed through getExtension.
     */
    public String extension = "fla";
    /**
     * Self-reference set in onCreate; hasStoragePermission and the listeners read it, so it is
     * null before onCreate runs.
     */
    public MainActivity activity;
    /**
     * Static link fields are checked before the preference copies in onOptionsItemSelected; a null
     * field means the preference is used instead.
     */
    public static String qaLink;
    public static String aboutUsLink;
    public static String contactUsLink;
    public static String otherProductsLink;
    public static String telegramLink;

    /**
     * Static pass-through accessors let code that holds a MainActivity reach its fields and
     * helpers without touching them directly.
     */
    public static MainActivity getActivity(MainActivity activity) {
        return activity.activity;
    }

    public static boolean getPermissionGranted(MainActivity activity) {
        return activity.permissionGranted;
    }

    /**
     * Returns the value just stored, so a caller can set the flag and test it in one expression.
     */
    public static boolean setPermissionGranted(MainActivity activity, boolean ok) {
        activity.permissionGranted = ok;
        return ok;
    }

    public static String getExtension(MainActivity activity) {
        return activity.extension;
    }

    public static File getFile(MainActivity activity) {
        return activity.file;
    }

    public static File setFile(MainActivity activity, File path) {
        activity.file = path;
        return path;
    }

    public static String deriveKeyFor(MainActivity activity) {
        return activity.deriveKey();
    }

    public static String encodeToBase64(MainActivity activity, String text) {
        return activity.toBase64(text);

    }

    public static String decodeWithKeys(MainActivity activity, String md5, String name, String date) {
        return activity.decodeAndVerify(md5, name, date);
    }

    public static void showArchiveDialogFor(MainActivity activity, String path, Intent intent) {
        activity.showArchiveDialog(path, intent);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Forces an English locale for the whole app before setContentView, so the layout and
        // strings resolve in English whatever the device language is.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);


        // Must be set before the listener below and hasStoragePermission, which both use this
        // field.
        activity = this;


        ((ImageView) findViewById(R.id.img_choose_file)).setOnClickListener(new ChooseFileListener(activity));

        TextView txt_title = findViewById(R.id.txt_title);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, app name "Foo" with version "1.2" gives "Foo v1.2", and the span below
            // enlarges only the first 3 characters (1.5x), leaving " v1.2" at normal size.
            String title = getString(R.string.app_name) + " " + "v" + version;

            SpannableString spannableString = new SpannableString(title);
            int titleLen = getString(R.string.app_name).length();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
            spannableString.setSpan(relativeSizeSpan, 0, titleLen, 0);
            txt_title.setText(spannableString);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be found, the title text is simply left unset.
            e.printStackTrace();
        }


        // Request code 96 is matched again in onRequestPermissionsResult, which calls
        // prepareDatabase once the permission arrives.
        if (hasStoragePermission()) {
            prepareDatabase();

        } else {
            requestStoragePermission(activity, 96);
        }

        // Assigned only after the permission branch, so this field has not yet been set by this
        // call while prepareDatabase runs inside onCreate.
        ArchiveUtils.appContext = activity.getApplicationContext();
    }

    public final boolean hasStoragePermission() {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            // Any permission whose result from a.f.b.a_2.a differs from PERMISSION_GRANTED is
            // collected; an empty list means every permission is held.
            if (a.f.b.a_2.a(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() == 0) {
            return true;
        }
        return false;
    }

    // Hashes the Wi-Fi MAC address 90 times and keeps the first 15 characters
    @SuppressLint("HardwareIds")
    public static String deriveKey() {

        String name;
        name = getMacAddress();

        for (int i = 0; i < 90; i++)
            name = ArchiveUtils.md5(name);
        // The hash must be at least 15 characters long, or substring throws.
        return name.substring(0, 15);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Default shared preferences supply the fallback link for each menu item.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String url = null;

        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_telegram:
                url = telegramLink;
                if (url == null)
                    url = pref.getString("telegram_link", "");
                break;
            case R.id.action_Q_A:
                url = qaLink;
                if (url == null)
                    url = pref.getString("Q_A_link", "");
                break;
            case R.id.action_about_us:
                url = aboutUsLink;
                if (url == null)
                    url = pref.getString("about_us_link", "");
                break;
            case R.id.action_contact_us:
                url = contactUsLink;
                if (url == null)
                    url = pref.getString("contact_us_link", "");
                break;
            case R.id.action_archive:

                // This case leaves url null, so the method falls through and returns false.
                startActivity(new Intent(activity, Act_Archive.class));
                break;

            case R.id.action_other_products:
                url = otherProductsLink;
                if (url == null)
                    url = pref.getString("other_products_link", "");
                break;
        }

        // The literal text "null" is treated like a missing link, as is an empty string.
        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Exception ignored) {
                // Shows a toast instead of crashing when no app can open the URI.
                Toast.makeText(this, R.string.link_invalid, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public final void prepareDatabase() {


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();

        // A "dbcopied" flag with no loadable archive entries, or a load that throws, is cleared,
        // so the copy below runs again.
        if (preferences.getBoolean("dbcopied", false)) {
            ArrayList<ArchiveItem> entities = null;
            try {
                entities = ArchiveUtils.getArchivesByDate(activity);

            } catch (Exception e) {
                Log.e("execpt.", " " + e.getMessage());
            }

            if (entities == null || entities.size() == 0) {
                editor.putBoolean("dbcopied", false);
                editor.apply();

            }
        }


        // Reads the flag again after the check above, so a flag cleared there triggers a fresh
        // copy over the cached db.db.
        if (!preferences.getBoolean("dbcopied", false))
            try {


                copyDatabaseFromAssets(getCacheDir().getAbsolutePath());
                editor.putBoolean("dbcopied", true);
                editor.apply();


            } catch (IOException e) {

                editor.putBoolean("dbcopied", false);
                // The failure path writes the flag synchronously with commit, while the success
                // path uses apply.
                editor.commit();
                Log.e("error copy", " " + e.getMessage());
            }
        Log.e("copyDB", "end");

        deriveKey();


        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("type", "android");

        // The query carries type=android for the update check.
        new UpdateCheckTask(activity, "get-temporary-links.php", builder).execute();


    }

    public final void copyDatabaseFromAssets(String path) throws IOException {


        // Reads the bundled asset db.db and writes it to path/db.db, creating the directory first
        // when it is missing.
        InputStream is = activity.getAssets().open("db.db");

        //create database directory
        File fileToWrite = new File(path);
        if (!fileToWrite.exists()) {
            fileToWrite.mkdirs();
            fileToWrite.setWritable(true);
            fileToWrite.setReadable(true);


        }

        //open a file that it's copied content
        String desPath = path + File.separator + "db.db";


        FileOutputStream fos = new FileOutputStream(desPath);

        byte[] buffer = new byte[1024];
        while (true) {

            int len = is.read(buffer);
            // read returns -1 at end of stream; any value of 0 or below ends the copy.
            if (len <= 0)
                break;
            fos.write(buffer, 0, len);

        }
        fos.flush();
        fos.close();
        is.close();


    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The result is processed on a new thread, not the UI thread, and every request code goes
        // to the same handler.
        Thread thread = new Thread(new ActivityResultHandler(activity, resultCode, requestCode, data));
        thread.start();
    }

    public final void showArchiveDialog(String mediaPath, Intent intent) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.add_to_archive);

            builder.setMessage(R.string.add_to_archive_message);
            // Yes button Action
            builder.setPositiveButton(R.string.yes, new AddArchiveListener(this, mediaPath, intent));
            builder.setNegativeButton(R.string.no, new ContinueListener(this, intent));

            // Not cancelable, so the dialog closes only through Yes (add to archive) or No
            // (continue); both listeners receive the same intent.
            builder.setCancelable(false);
            builder.create().show();

        } catch (Exception e) {
            Log.e("errr", " " + e.getMessage());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared Application counter and dismisses the shared progress dialog; the
        // dialog reference is cleared only when it was showing.
        Application.activeCount = 0;
        if (Application.progressDialog != null && Application.progressDialog.isShowing()) {
            Application.progressDialog.dismiss();
            Application.progressDialog = null;
        }
    }

    public final void requestStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (a.f.b.a_2.a(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() == 0) {
            return;
        }

        // Copies the missing permissions into an array for the request call; requestCode is echoed
        // back in onRequestPermissionsResult.
        String[] permissionsArray = new String[permissionsToRequest.size()];

        for (int i = 0; i < permissionsToRequest.size(); i++) {
            permissionsArray[i] = permissionsToRequest.get(i);
        }

        a.f.a.b_2.a(activity, permissionsArray, requestCode);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Checks the permission again instead of reading the results array.
        if (requestCode == 96) {
            if (hasStoragePermission()) {
                prepareDatabase();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Asked again only while the system still shows the request: not once it is
                // denied for good or never granted.
                requestStoragePermission(activity, 96);
            }
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // Returns false for null or empty input; otherwise the whole text must match the platform
        // email pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();

    }

    // Every third character is dropped, the rest is read as swapped hex pairs and reversed;
    // the result is accepted only if encoding it again reproduces the input
    public static String decodeAndVerify(String md5, String name, String data) {
        StringBuilder hex = new StringBuilder();
        StringBuilder key = new StringBuilder();
        StringBuilder decoded = new StringBuilder();

        try {
            for (int i = 0; i < md5.length(); i++) {
                // For example, md5 "14x24y" splits into checksum characters "xy" (positions 3 and
                // 6) and key "1424".
                if ((i + 1) % 3 == 0) {
                    hex.append(md5.charAt((i)));
                } else {
                    key.append(md5.charAt(i));
                }
            }

            for (int i = 0; i < key.length(); i++) {
                if ((i + 1) % 2 == 0) {

                    char n = key.charAt(i);
                    // Each pair is read as second digit then first: "14" gives hex 41 ('A') and
                    // "24" gives hex 42 ('B'), so decoded is "AB", which the reverse below turns
                    // into "BA".
                    int hi = Integer.valueOf("" + n + key.charAt(i - 1), 16);
                    decoded.append((char) hi);

                }
            }

            decoded = new StringBuilder(decoded).reverse();


            // Re-encoding "BA" yields "14" plus encode[0] plus "24" plus encode[1], so the input
            // matches only if its checksum characters equal the first digest characters of the
            // name and date; the comparison ignores case.
            String decodedMd5 = encodeKey(String.valueOf(decoded), name, data).toUpperCase();

            if (decodedMd5.equals(md5.toUpperCase()))
                return String.valueOf(decoded);
        } catch (Exception e) {
            Log.e("error decode", " " + e.getMessage());
            // "1" is the failure value, both for a mismatch and for malformed input such as a
            // non-hex pair.
            return "1";
        }


        return "1";
    }

    public static String encodeKey(String word, String key1, String key2) {

        StringBuilder base = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        String hex, stringKey1 = new StringBuilder(key1).reverse().toString()
                , string2 = new StringBuilder(word).reverse().toString();


        // Digest of the reversed key2 followed by the reversed key1; one of its characters is
        // appended per word character.
        String encode = ArchiveUtils.md5(new StringBuilder(key2).reverse().toString() + stringKey1).toLowerCase();
        int j = 0;

        for (int i = 0; i < string2.length(); i++) {
            hex = Integer.toHexString(string2.charAt(i));
            // Keeps the last two hex digits of each character, so a code below 16 makes substring
            // throw, and bits above 8 are dropped.
            base.append(hex.substring(hex.length() - 2));

        }

        char c;
        for (int i = 0; i < base.toString().length(); i++) {
            // Each hex pair is emitted with its digits swapped plus one digest character: word
            // "BA" is reversed to "AB", giving base "4142" and output "14", encode[0], "24",
            // encode[1], so the digest must be at least as long as the word.
            if ((i + 1) % 2 == 0) {
                c = base.toString().charAt(i);
                stringBuilder.append("" + c + base.toString().charAt(i - 1) + encode.charAt(j));
                j++;

            }
        }
        return stringBuilder.toString();


    }

    public static String toBase64(String string) {
        byte[] string2base64;
        String base64 = null;
        try {
            string2base64 = string.getBytes(StandardCharsets.UTF_8);
            // Base64.DEFAULT wraps lines and ends the output with a newline, so callers compare or
            // send that form; null is returned if encoding throws.
            base64 = Base64.encodeToString(string2base64, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("strToBase64 error", " " + e.getMessage());
        }
        return base64;
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is used; if it reports no hardware address the
                // result is an empty string.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two unsigned uppercase digits: bytes 0x02 and
                        // 0x1A give "02:1A:", and the trailing colon is removed below.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            // fall back to the default address
        }
        // Reached when no wlan0 interface exists or the lookup throws.
        return "02:00:00:00:00:00";

    }


}
