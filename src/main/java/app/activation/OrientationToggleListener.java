/*
 * Click handler that flips the player's requested orientation. Landscape goes to portrait, and any
 * other current orientation, such as portrait or undefined, goes to landscape.
 */
package app.activation;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import ir.elmevex.videoencryption.Act_Video_Player;

public class OrientationToggleListener implements View.OnClickListener {
    public final Act_Video_Player activity;

    public OrientationToggleListener(Act_Video_Player videoPlayerActivity) {
        activity = videoPlayerActivity;
    }

    @Override
    public void onClick(View v) {
        // The orientation is read from the current configuration at each click, so repeated clicks
        // alternate between the two fixed orientations.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
