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
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Job 10: the player, started as the activation's success starts it (behind the licence check). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final byte[] VIDEO = "the plain video bytes, longer than one block".getBytes();

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Act_Video_Player player;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    private Act_Video_Player play(String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        File file = new File(dir.getRoot(), "temp.tmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(VIDEO));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Video_Player.class)
                .putExtra("alg", "AES").putExtra("key", key).putExtra("path", file.getAbsolutePath())
                .putExtra("device_id", "Sara\nA-1");
        player = Robolectric.buildActivity(Act_Video_Player.class, intent).setup().get();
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

        AppHost.until(() -> "Sara\nA-1".equals(view(R.id.txt_water_mark4).getText().toString()));
        assertEquals("Sara\nA-1", view(R.id.txt_water_mark).getText().toString());
        int[] turns = {R.id.txt_water_mark2, R.id.txt_water_mark3, R.id.txt_water_mark4, R.id.txt_water_mark};
        for (int shown : turns) {
            for (int id : turns) {
                assertEquals(id == shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
            }
            idleFor(20000);
        }

        assertEquals(View.GONE, player.findViewById(R.id.img_overlay).getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_overlay).getVisibility());
        idleFor(3000);
        assertEquals(View.GONE, player.findViewById(R.id.img_overlay).getVisibility());

        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, view(R.id.txt_water_mark).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDriftsTheMainWatermark() throws Exception {
        play("0123456789abcdef");
        AppHost.until(() -> view(R.id.txt_water_mark).getAlpha() == 0.5f);
        assertEquals("Sara\nA-1", view(R.id.txt_water_mark).getText().toString());
        assertEquals("", view(R.id.txt_water_mark2).getText().toString());
    }

    @Test
    public void toggleTurnsTheScreen() throws Exception {
        play("0123456789abcdef").findViewById(R.id.btn_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void wrongKeyToastsAndCloses() throws Exception {
        play("1");
        assertEquals(player.getString(R.string.error_accessing_file), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        play("fedcba9876543210");
        assertTrue(player.isFinishing());
    }
}
