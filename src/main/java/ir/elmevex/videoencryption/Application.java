/*
 * Shares one please-wait dialog among overlapping web requests. Each showProgress call increments
 * activeCount and creates the dialog only if none exists. Each hideProgress call decrements the
 * count, and the last one dismisses the dialog. Calls have to be paired, and the context has to be
 * an Activity because of the cast.
 */
package ir.elmevex.videoencryption;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.activation.ActivityBackKeyListener;

/**
 * Holds the please-wait dialog of the web requests; activeCount counts the requests showing it.
 */
public class Application extends android.app.Application {
    public static int activeCount;
    public static Dialog progressDialog;

    public static void showProgress(Context context) {
        activeCount++;
        if (progressDialog == null) {
            // The first caller's context owns the dialog until the count returns to zero.
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.dialog_please_wait);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ActivityBackKeyListener((Activity) context));
            progressDialog.show();
        }
    }

    public static void hideProgress() {
        // The guard keeps the count from going negative after extra hide calls.
        if (activeCount > 0) {
            activeCount--;
        }
        if (activeCount == 0 && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
