/*
 * Touch handler that keeps an overlay image in step with the media controller. It hides the
 * overlay while the controller is showing; otherwise it shows the overlay for 3 seconds.
 */
package app.activation;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import ir.elmevex.videoencryption.Act_Video_Player;

public class TouchToggleListener implements View.OnTouchListener {
    public final MediaController controller;
    public final ImageView overlay;

    public TouchToggleListener(Act_Video_Player videoPlayerActivity, MediaController mediaController, ImageView videoOverlay) {
        controller = mediaController;
        overlay = videoOverlay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean visible = controller.isShowing();
        if (visible) {
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
            // Earlier pending hides are not cancelled, so an overlay shown again within 3 s
            // disappears when the first delay ends.
            new Handler().postDelayed(new HideOverlayRunnable(this), 3000);
        }
        // Returning false lets the touch go on to other handlers.
        return false;
    }
}
