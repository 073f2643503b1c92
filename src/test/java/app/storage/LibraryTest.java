/*
 * Robolectric tests that call the ArchiveUtils helpers, Logger, the f.a request classes and the
 * lifecycle tracker as their callers do. The tests check return values, exception messages, log
 * output and open file handles. Logger's settings are static, so tearDown resets them after each
 * test so no configuration leaks into the next one.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.logging.Logger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** ArchiveUtils' helpers, Logger and the crash-report parts, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Logger.enabled = false;
        Logger.printer = null;
        Logger.tagFilter = null;
        Logger.tagPattern = null;
    }

    @Test
    public void loggerPrintsLoggableTagsWhenEnabledElseUsesTheSystemLog() {
        List<String> lines = new ArrayList<>();
        Logger.printer = lines::add;
        // While Logger is disabled, the message skips the printer and still reaches the system
        // log, which ShadowLog records.
        Logger.warn("Off", "not printed");
        Logger.enabled = true;
        // A tag is printed if it is in tagFilter or matches tagPattern: "Net" by the list, "Db1"
        // and "Db2" by the pattern, "Ui" by neither.
        Logger.tagFilter = Collections.singletonList("Net");
        Logger.tagPattern = Pattern.compile("Db.*");

        // The return value is one more than the printed line's length.
        int length = Logger.error("Net", "down");
        Logger.warn("Db1", "slow");
        Logger.errorThrown("Db2", "failed", new IllegalStateException("boom"));
        Logger.error("Ui", "not printed");

        assertEquals(3, lines.size());
        // The line layout is level letter, tab, digits shaped as "dd-dd dd:dd:dd.ddd", tab, tag,
        // tab, message.
        assertTrue(lines.get(0), lines.get(0).matches("E\t\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\tNet\tdown"));
        assertEquals(lines.get(0).length() + 1, length);
        assertTrue(lines.get(1).startsWith("W\t") && lines.get(1).endsWith("\tDb1\tslow"));
        // errorThrown appends the throwable's string after a newline.
        assertTrue(lines.get(2).contains("failed\njava.lang.IllegalStateException: boom"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged.add(item.type + " " + item.tag + " " + item.msg);
        }
        // Messages that aren't printed still reach the system log at their own level.
        assertTrue(logged.containsAll(Arrays.asList(Log.WARN + " Off not printed", Log.ERROR + " Ui not printed")));
    }

    @Test
    public void installationIdIsKeptAcrossCalls() {
        String id = ArchiveUtils.getInstallationId(context);
        assertEquals(36, id.length());
        // A second call returns the same 36-character id.
        assertEquals(id, ArchiveUtils.getInstallationId(context));
    }

    /**
     * A non-static inner class, used to trigger the "has to be static" refusal.
     */
    public class Inner {
    }

    /**
     * Expects f.a.f.a_2 with exactly the given message; a return without a throw fails the test.
     */
    private static void assertRefused(Class<?> type, String message) {
        try {
            ArchiveUtils.requireInstantiable(type);
            fail(type.getName());
        } catch (f.a.f.a_2 e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void requireInstantiableRefusesWhatCannotBeCreated() throws Exception {
        // ArrayList passes every check; each refused case below fails a different one: interface,
        // abstract, non-static, no no-args constructor.
        ArchiveUtils.requireInstantiable(ArrayList.class);
        assertRefused(Runnable.class, "Expected class, but found interface java.lang.Runnable.");
        assertRefused(AbstractList.class, "Class java.util.AbstractList cannot be abstract.");
        assertRefused(Inner.class, "Class " + Inner.class.getName() + " has to be static.");
        assertRefused(Integer.class, "Class java.lang.Integer is missing a no-args Constructor.");
    }

    /**
     * A minimal f.a.f.d_2 instance placed in config.D.
     */
    static class Sender implements f.a.f.d_2 {
    }

    @Test
    public void systemServicesAndSendersAreFoundOrRefused() throws Exception {
        assertTrue(ArchiveUtils.getSystemServiceOrThrow(context, Context.CONNECTIVITY_SERVICE) != null);
        try {
            ArchiveUtils.getSystemServiceOrThrow(context, "no_such_service");
            fail();
        } catch (f.a.q.g_2 e) {
            assertEquals("Unable to load SystemService no_such_service", e.getMessage());
        }
        f.a.f.f_2 config = new f.a.f.f_2();
        Sender sender = new Sender();
        config.D.add(sender);
        assertSame(sender, ArchiveUtils.findInstance(config, Sender.class));
        // A type with no instance in config.D gives null; the raw cast gets past the generic
        // bound.
        assertNull(ArchiveUtils.findInstance(config, (Class) new f.a.f.d_2() { }.getClass()));
    }

    @Test
    public void urisAndFilesGiveTheirContents() throws Exception {
        File video = dir.newFile("Lesson.MP4");
        Files.write(video.toPath(), "bytes".getBytes());
        Uri uri = Uri.fromFile(video);

        // An uppercase ".MP4" still maps to video/mp4.
        assertEquals("video/mp4", ArchiveUtils.getMimeType(context, uri));
        assertNull(ArchiveUtils.getMimeType(context, Uri.parse("content://nobody/docs/1")));
        assertEquals("Lesson.MP4", ArchiveUtils.getDisplayName(context, uri));
        // For a content uri that no provider answers, the display name is the last path segment.
        assertEquals("video.fla", ArchiveUtils.getDisplayName(context, Uri.parse("content://nobody/docs/video.fla")));
        assertArrayEquals("bytes".getBytes(), ArchiveUtils.readUriBytes(context, uri));
        // No handle on the file is left open after reading.
        assertEquals(0, openHandles(video));
        File copy = new File(dir.getRoot(), "copy");
        assertTrue(ArchiveUtils.copyUriToFile(context, uri, copy));
        assertArrayEquals("bytes".getBytes(), Files.readAllBytes(copy.toPath()));
        assertEquals(0, openHandles(video) + openHandles(copy));
        // A missing source gives false instead of an exception.
        assertFalse(ArchiveUtils.copyUriToFile(context, Uri.fromFile(new File(dir.getRoot(), "gone")), copy));
        assertEquals("mp4", ArchiveUtils.getFileExtension(video.getPath()));
        // A name with no dot gives an empty extension, and "MP4" above came back lowercase.
        assertEquals("", ArchiveUtils.getFileExtension("README"));
    }

    /** How many of this process's open files are the given file (Linux's /proc/self/fd). */
    private static long openHandles(File file) throws IOException {
        // The real path is needed because the fd links point to resolved paths.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void textHelpers() {
        // The MD5 of "abc" in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ArchiveUtils.md5("abc"));
        // The second half "def" and the first half "abc" alternate, starting with the second:
        // d,a,e,b,f,c.
        assertEquals("daebfc", ArchiveUtils.interleaveChars("abcdef"));
        assertNull(ArchiveUtils.interleaveChars(null));
    }

    @Test
    public void signatureOfAnotherKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A small key for speed; a fresh key's signature must not verify, because verifySignature
        // takes no key of its own.
        generator.initialize(512);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update("response".getBytes());
        assertFalse(ArchiveUtils.verifySignature("response".getBytes(), signer.sign()));
    }

    @Test
    public void attachmentUrisSkipWhatCannotBeParsed() {
        f.a.f.f_2 config = new f.a.f.f_2();
        config.x.add("content://reports/log.txt");
        // The null entry is skipped, so only the parseable string becomes a Uri.
        config.x.add(null);
        List<Uri> uris = new f.a.b.b_2().a(context, config);
        assertEquals(Collections.singletonList(Uri.parse("content://reports/log.txt")), uris);
    }

    @Test
    public void trackerHoldsTheLastActivityAndWakesWhenItStops() throws Exception {
        f.a.c.b_2 tracker = new f.a.c.b_2(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Building the tracker on the application registers callbacks, so an activity created
        // afterwards becomes tracker.a.
        assertSame(controller.get(), tracker.a.get());

        long start = System.currentTimeMillis();
        // With no activity stopping, a(50) waits the whole 50 ms.
        tracker.a(50);
        assertTrue(System.currentTimeMillis() - start >= 50);

        Thread waiter = new Thread(() -> tracker.a(60000));
        waiter.start();
        // Waits until the thread is in its timed wait, so the notify can't come before the wait
        // starts.
        while (waiter.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // Stopping the activity triggers notifyAll, which wakes the waiter long before 60 s; the 5
        // s join bounds the test.
        controller.pause().stop();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
