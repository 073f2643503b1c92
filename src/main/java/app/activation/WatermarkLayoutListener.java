/*
 * Waits for the first global layout, removes itself so later layout passes do not start more
 * loops, and then runs WatermarkThreadTask on a new thread. Waiting for layout gives the video
 * view real sizes, which WatermarkUpdater uses as remainder divisors.
 */
package app.activation;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import ir.elmevex.videoencryption.Act_Video_Player;

public class WatermarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView watermarkView;
    public final String watermarkText;
    public final Act_Video_Player player;

    public WatermarkLayoutListener(Act_Video_Player player, TextView txtWaterMark, String watermark) {
        this.player = player;
        this.watermarkView = txtWaterMark;
        this.watermarkText = watermark;
    }

    @Override
    public void onGlobalLayout() {
        Act_Video_Player.getVideoView(player).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        new Thread(new WatermarkThreadTask(this)).start();
    }
}
