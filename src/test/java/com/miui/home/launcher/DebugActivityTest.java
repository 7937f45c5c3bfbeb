/*
 * Starts DebugActivity and clicks two of its buttons. The heap-dump click runs with Debug replaced
 * by HeapDumpShadow, so a file really appears, and the test reads the file's path back out of the
 * success toast. The FPS click must show its toast and set the static sIsReporterOn flag.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Debug;

import com.miui.home.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    /** The runtime writes the heap dump (Robolectric's writes none): here a file with the hprof header. */
    @Implements(Debug.class)
    public static class HeapDumpShadow extends ShadowDebug {
        @Implementation
        protected static void dumpHprofData(String fileName) throws IOException {
            // Files.write creates the file at the path the activity passes, or truncates an
            // existing one, so the later isFile check sees it.
            Files.write(Paths.get(fileName), "JAVA PROFILE 1.0.2\0".getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    @Config(shadows = HeapDumpShadow.class)
    public void dumpHeapButtonWritesTheHeapFile() throws InterruptedException {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.dump_heap).performClick();
        // Waits until some toast appears rather than reading the latest toast straight after the
        // click.
        LauncherStartTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        String shown = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(shown, shown.startsWith("dump hprof success:"));
        // Everything after the prefix is taken as the path; for example "dump hprof
        // success:/tmp/heap.hprof" gives "/tmp/heap.hprof".
        assertTrue(new File(shown.substring("dump hprof success:".length())).isFile());
    }

    @Test
    public void fpsButtonStartsTheReporter() {
        // The flag is static, so it is reset before the activity is built; the assertion below
        // then depends on this click and not on an earlier test.
        DebugActivity.sIsReporterOn = false;
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.fps_reporter).performClick();
        assertEquals("start fps reporter", ShadowToast.getTextOfLatestToast());
        assertTrue(DebugActivity.sIsReporterOn);
    }
}
