package app.activation;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ir.elmevex.videoencryption.Act_Video_Player;

/**
 * Shows one watermark view at a time, cycling through the array. It re-posts the player's
 * watermark task, which WatermarkUpdater sets to this rotator, every 20 seconds, until the
 * player is destroyed.
 */
public class WatermarkRotator implements Runnable {
    public final int[] index;
    public final TextView[] views;
    public final WatermarkUpdater watermarkUpdater;

    public WatermarkRotator(WatermarkUpdater watermarkUpdater, TextView[] views, int[] index) {
        this.watermarkUpdater = watermarkUpdater;
        this.views = views;
        this.index = index;
    }

    @Override
    public void run() {
        if (watermarkUpdater.threadTask.layoutListener.player.isDestroyed()) {
            return;
        }
        for (TextView v : views) {
            v.setVisibility(View.GONE);
        }
        views[index[0]].setVisibility(View.VISIBLE);
        new Handler().postDelayed(Act_Video_Player.getWatermarkTask(watermarkUpdater.threadTask.layoutListener.player), 20000);
        // The index wraps around: with four views starting at 1, it runs 1, 2, 3, 0, 1 and so on.
        index[0]++;
        index[0] %= views.length;
    }
}
