/*
 * Starts Act_Video_Player directly, with the extras the activation success passes, over a file
 * encrypted here with AES. It checks that the played path holds the decrypted bytes, and covers
 * the turning and drifting watermarks, the tap overlay, the rotate button and failure on a wrong
 * key. idleFor advances main-looper time to reach timed steps. Destroying the controller then
 * shows that those timers stop.
 */
package ir.elmevex.videoencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.VideoView;

import app.activation.WatermarkLayoutListener;
import app.activation.WatermarkThreadTask;
import app.activation.WatermarkUpdater;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The player, started as the activation's success starts it (behind the licence check). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The text is 44 bytes, more than one 16-byte AES block. With padding the cipher text is 48
     * bytes, so decryption has to handle several blocks.
     */
    private static final byte[] VIDEO = "the plain video bytes, longer than one block".getBytes();

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ActivityController<Act_Video_Player> controller;
    private Act_Video_Player player;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    private Act_Video_Player play(String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        // The 16 ASCII characters make a 128-bit key. Passing the same string as the key extra
        // lets the player decrypt the file.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        File file = new File(dir.getRoot(), "temp.tmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(VIDEO));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Video_Player.class)
                .putExtra("alg", "AES").putExtra("key", key).putExtra("path", file.getAbsolutePath())
                .putExtra("device_id", "Sara\nA-1");
        // The controller is kept so tests can later pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(Act_Video_Player.class, intent).setup();
        player = controller.get();
        return player;
    }

    private TextView view(int id) {
        return player.findViewById(id);
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheDecryptedFileWithTurningWatermarksAndHidesTheOverlay() throws Exception {
        VideoView video = play("0123456789abcdef").findViewById(R.id.video_view);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath()));
        assertTrue(video.isPlaying());

        // The last watermark gets its text after start-up, so the test waits for it before
        // checking the turns.
        AppHost.until(() -> "Sara\nA-1".equals(view(R.id.txt_water_mark4).getText().toString()));
        assertEquals("Sara\nA-1", view(R.id.txt_water_mark).getText().toString());
        // Only one watermark is visible at a time. Each 20-second advance passes visibility to the
        // next in this order, and after four turns the cycle is back at txt_water_mark2.
        int[] turns = {R.id.txt_water_mark2, R.id.txt_water_mark3, R.id.txt_water_mark4, R.id.txt_water_mark};
        for (int shown : turns) {
            for (int id : turns) {
                assertEquals(id == shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
            }
            idleFor(20000);
        }

        assertEquals(View.GONE, player.findViewById(R.id.img_overlay).getVisibility());
        // A touch shows the overlay, and three seconds later it is hidden again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_overlay).getVisibility());
        idleFor(3000);
        assertEquals(View.GONE, player.findViewById(R.id.img_overlay).getVisibility());

        // A playback error hides the watermark.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, view(R.id.txt_water_mark).getVisibility());

        // A closed player's watermarks stop turning.
        controller.pause().stop().destroy();
        // Before destroy the cycle stood at txt_water_mark2. If turning went on, 20 more seconds
        // would make txt_water_mark3 visible, so GONE shows the timer has stopped.
        idleFor(20000);
        assertEquals(View.GONE, view(R.id.txt_water_mark3).getVisibility());
    }

    private static float field(TranslateAnimation animation, String name) throws Exception {
        Field field = TranslateAnimation.class.getDeclaredField(name);
        // TranslateAnimation has no getters for its targets, so its private fields are read by
        // reflection.
        field.setAccessible(true);
        return field.getFloat(animation);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDriftsTheMainWatermark() throws Exception {
        play("0123456789abcdef");
        // In landscape the main watermark drifts at half alpha, and the second one is never
        // filled.
        AppHost.until(() -> view(R.id.txt_water_mark).getAlpha() == 0.5f);
        assertEquals("Sara\nA-1", view(R.id.txt_water_mark).getText().toString());
        assertEquals("", view(R.id.txt_water_mark2).getText().toString());

        // Each drift stays inside the video: across by its width, down by its height.
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(video.getWidth() > video.getHeight());
        TextView watermark = new TextView(player);
        // A separate updater chain on a new TextView lets the test inspect each animation it sets.
        // Twenty runs sample the drift targets, and each must stay below the video's width and
        // height.
        WatermarkUpdater updater = new WatermarkUpdater(new WatermarkThreadTask(new WatermarkLayoutListener(player, watermark, "Sara")));
        for (int i = 0; i < 20; i++) {
            updater.run();
            TranslateAnimation drift = (TranslateAnimation) watermark.getAnimation();
            assertTrue(field(drift, "mToXValue") < video.getWidth());
            assertTrue(field(drift, "mToYValue") < video.getHeight());
        }

        // A closed player's watermark stops drifting.
        controller.pause().stop().destroy();
        // A drift would change alpha again, as the 0.5 above shows, so an alpha still at 1 means
        // the drift stopped with the player.
        watermark.setAlpha(1f);
        idleFor(21000);
        assertEquals(1f, watermark.getAlpha(), 0f);
    }

    @Test
    public void toggleTurnsTheScreen() throws Exception {
        // One press from the default orientation asks for landscape.
        play("0123456789abcdef").findViewById(R.id.btn_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void wrongKeyToastsAndCloses() throws Exception {
        // A one-character key cannot decrypt the file: the error toast appears and the player
        // finishes.
        play("1");
        assertEquals(player.getString(R.string.error_accessing_file), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        // A 16-character key that differs from the encrypting key also closes the player.
        play("fedcba9876543210");
        assertTrue(player.isFinishing());
    }
}
