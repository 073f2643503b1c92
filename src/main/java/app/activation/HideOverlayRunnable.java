/*
 * TouchToggleListener posts this with a 3000 ms delay, and it hides that listener's overlay image.
 */
package app.activation;

import android.view.View;

public class HideOverlayRunnable implements Runnable {
    public final TouchToggleListener touchListener;

    public HideOverlayRunnable(TouchToggleListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.overlay.setVisibility(View.GONE);
    }
}
