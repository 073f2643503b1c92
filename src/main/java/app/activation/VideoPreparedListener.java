/*
 * Only logs when the media player reports that it is prepared. It changes no state and does not
 * start playback.
 */
package app.activation;

import android.media.MediaPlayer;
import android.util.Log;

import ir.elmevex.videoencryption.Act_Video_Player;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public VideoPreparedListener(Act_Video_Player videoPlayerActivity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("prepare", " finished");
    }
}
