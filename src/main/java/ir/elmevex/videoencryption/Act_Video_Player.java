/*
 * Decrypts the file named by the path extra into filesDir/video.tmp during onCreate, using the alg
 * and key extras, then plays that decrypted copy in a VideoView. If decryption fails, the partial
 * output is deleted and the activity finishes before any view is wired. The listener classes
 * receive this activity and use the static accessors to reach its VideoView and watermark
 * runnable. The watermark text is the device_id extra.
 */
package ir.elmevex.videoencryption;

import a.a.a.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.activation.HideImageRunnable;
import app.activation.OrientationToggleListener;
import app.activation.TouchToggleListener;
import app.activation.VideoErrorListener;
import app.activation.VideoPreparedListener;
import app.activation.WatermarkLayoutListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the file at the intent's path with its alg and key, and plays it with the viewer's
 * name and activation code (device_id) as a moving watermark.
 */
public class Act_Video_Player extends m {
    public VideoView videoView;
    /**
     * Kept here so the listener objects can replace and read it through setWatermarkTask and
     * getWatermarkTask.
     */
    public Runnable watermarkTask;

    /** The screen's orientation: landscape drifts the watermark, else four corners take turns. */
    public static int getOrientation(Act_Video_Player player) {
        return player.getResources().getConfiguration().orientation;
    }

    public static VideoView getVideoView(Act_Video_Player player) {
        return player.videoView;
    }

    public static Runnable getWatermarkTask(Act_Video_Player player) {
        return player.watermarkTask;
    }

    /**
     * Returns the task it stores, so a caller can assign and use it in one expression.
     */
    public static Runnable setWatermarkTask(Act_Video_Player player, Runnable task) {
        player.watermarkTask = task;
        return task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Intent intent = getIntent();
        // The same output file is reused and overwritten on every open.
        File video = new File(getFilesDir(), "video.tmp");
        try {
            // A missing extra gives null, which throws in new File or in key.getBytes(); the catch
            // below handles it.
            decrypt(intent.getStringExtra("alg"), intent.getStringExtra("key"), new File(intent.getStringExtra("path")), video);
        } catch (Exception e) {
            Log.e("decrypt", " " + e.getMessage());
            // Removes whatever partial plaintext was written before the failure.
            video.delete();
            Toast.makeText(this, R.string.error_accessing_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView = findViewById(R.id.video_view);
        ImageView overlay = findViewById(R.id.img_overlay);
        TextView watermark = findViewById(R.id.txt_water_mark);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this, watermark));
        videoView.setOnTouchListener(new TouchToggleListener(this, controller, overlay));
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new WatermarkLayoutListener(this, watermark, intent.getStringExtra("device_id")));
        findViewById(R.id.btn_rotate).setOnClickListener(new OrientationToggleListener(this));
        // The overlay image is hidden after 3000 ms.
        new Handler().postDelayed(new HideImageRunnable(this, overlay), 3000);
        videoView.setVideoPath(video.getAbsolutePath());
        videoView.start();
    }

    private static void decrypt(String alg, String key, File in, File out) throws Exception {
        // A bare algorithm name leaves mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance(alg);
        // getBytes uses the platform charset, and AES accepts only 16, 24 or 32 byte keys; any
        // other length makes init throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), alg));
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                // update can hold back bytes of an incomplete block and return null, so only real
                // output is written.
                byte[] plain = cipher.update(buffer, 0, n);
                if (plain != null) {
                    os.write(plain);
                }
            }
            // doFinal flushes the bytes still buffered; if it throws, the exception reaches
            // onCreate's catch.
            os.write(cipher.doFinal());
        }
    }
}
