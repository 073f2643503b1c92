/*
 * Launches the system document picker with ACTION_OPEN_DOCUMENT for any openable file, and
 * MainActivity has to handle the result under request code 42.
 */
package app.core.activation;

import android.content.Intent;
import android.view.View;

import ir.elmevex.videoencryption.MainActivity;

/**
 * Opens the system's document picker; the chosen file comes back to MainActivity with request
 * code 42.
 */
public class ChooseFileListener implements View.OnClickListener {
    public final MainActivity activity;

    public ChooseFileListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 42);
    }
}
