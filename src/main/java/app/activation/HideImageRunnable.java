/*
 * When run, sets the image view passed in to GONE, which removes it from view and from layout
 * space.
 */
package app.activation;

import android.view.View;
import android.widget.ImageView;

import ir.elmevex.videoencryption.Act_Video_Player;

public class HideImageRunnable implements Runnable {
    public final ImageView imageView;

    public HideImageRunnable(Act_Video_Player videoPlayerActivity, ImageView videoOverlay) {
        imageView = videoOverlay;
    }

    @Override
    public void run() {
        imageView.setVisibility(View.GONE);
    }
}
