/*
 * On a playback error it hides the target text view and returns true. That marks the error as
 * handled, so the player does not go on to the completion callback.
 */
package app.activation;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import ir.elmevex.videoencryption.Act_Video_Player;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TextView hideTarget;

    public VideoErrorListener(Act_Video_Player videoPlayerActivity, TextView hideTarget) {
        this.hideTarget = hideTarget;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hideTarget.setVisibility(View.GONE);
        return true;
    }
}
