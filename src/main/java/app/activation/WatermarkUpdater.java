package app.activation;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import ir.elmevex.videoencryption.Act_Video_Player;
import ir.elmevex.videoencryption.R;

/**
 * In landscape it drifts the main watermark randomly and repeats. Otherwise it hands over to
 * rotating among four watermark views.
 */
public class WatermarkUpdater implements Runnable {
    public final WatermarkThreadTask threadTask;

    public WatermarkUpdater(WatermarkThreadTask threadTask) {
        this.threadTask = threadTask;
    }

    @Override
    public void run() {
        // The loop ends with the player, so a closed player is not kept alive by its reposts.
        if (threadTask.layoutListener.player.isDestroyed()) {
            return;
        }
        threadTask.layoutListener.watermarkView.setText(threadTask.layoutListener.watermarkText);
        if (Act_Video_Player.getOrientation(threadTask.layoutListener.player) == Configuration.ORIENTATION_LANDSCAPE) {
            int videoHeight = Act_Video_Player.getVideoView(threadTask.layoutListener.player).getHeight();
            int videoWidth = Act_Video_Player.getVideoView(threadTask.layoutListener.player).getWidth();
            // Math.random() * 10000 gives 0 to 9999, and the remainder bounds it by the view size:
            // the horizontal offset by the width, the vertical by the height. For example,
            // 7345 % 600 = 145.
            int tx = (int) (Math.random() * 10000) % videoWidth;
            int ty = (int) (Math.random() * 10000) % videoHeight;
            // The animation makes one 10-second pass out and one reversed pass back, 20 seconds in
            // all. The 21-second repost then leaves a one-second gap.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, tx, 0, ty);
            translateAnimation.setDuration(10000);
            translateAnimation.setRepeatCount(1);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            threadTask.layoutListener.watermarkView.startAnimation(translateAnimation);
            threadTask.layoutListener.watermarkView.setAlpha(0.5f);

            Handler handler = new Handler();
            handler.postDelayed(this, 21000);
        } else {
            TextView txtWaterMark2 = threadTask.layoutListener.player.findViewById(R.id.txt_water_mark2);
            TextView txtWaterMark3 = threadTask.layoutListener.player.findViewById(R.id.txt_water_mark3);
            TextView txtWaterMark4 = threadTask.layoutListener.player.findViewById(R.id.txt_water_mark4);

            txtWaterMark2.setText(threadTask.layoutListener.watermarkText);
            txtWaterMark3.setText(threadTask.layoutListener.watermarkText);
            txtWaterMark4.setText(threadTask.layoutListener.watermarkText);

            final TextView[] views = {threadTask.layoutListener.watermarkView, txtWaterMark2, txtWaterMark3, txtWaterMark4};
            // The index starts at 1, so the first view shown is txtWaterMark2 rather than the main
            // watermark.
            int[] index = new int[]{1};
            // Storing the rotator as the player's watermark task is what lets it re-post
            // itself through the getter.
            Act_Video_Player.setWatermarkTask(threadTask.layoutListener.player,
                    new WatermarkRotator(this, views, index));
            new Handler().post(Act_Video_Player.getWatermarkTask(threadTask.layoutListener.player));
        }
    }
}
