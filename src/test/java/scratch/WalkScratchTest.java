package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.ScreenDump;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStartTest;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi", shadows = LauncherStartTest.NoTetheringShadow.class)
public class WalkScratchTest {
    @After public void end() { LauncherStartTest.destroyLaunchers(); }

    static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test public void desktop() throws Exception {
        ScreenDump.DIR = "/work/review/shots-walk";
        LauncherStartTest.installLauncherApp("com.example.camera", "Camera");
        LauncherStartTest.installLauncherApp("com.miui.calculator", "Calculator");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        idle(2000);
        ScreenDump.dump(launcher, "1-home");
        LauncherStartTest.longPressAnEmptyCell(launcher);
        idle(2000);
        ScreenDump.dump(launcher, "2-edit");
        View entry = LauncherStartTest.titled(launcher.getEditingEntryView(), launcher.getString(R.string.editing_entry_widgets));
        LauncherStartTest.tap(launcher, entry);
        LauncherStartTest.waitFor(launcher::isWidgetThumbnailViewShowing);
        idle(2000);
        ScreenDump.dump(launcher, "3-widgets");
        launcher.onBackPressed();
        idle(2000);
        ScreenDump.dump(launcher, "3b-afterback");
        if (!launcher.isInEditing()) { LauncherStartTest.longPressAnEmptyCell(launcher); idle(2000); }
        entry = LauncherStartTest.titled(launcher.getEditingEntryView(), launcher.getString(R.string.editing_entry_settings));
        LauncherStartTest.tap(launcher, entry);
        idle(2000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (sheet != null) ScreenDump.dump(sheet.getWindow().getDecorView(), "4-menu");
        ScreenDump.dump(launcher, "4-menu-launcher");
        if (sheet != null) sheet.dismiss();
        LauncherStartTest.pressHome(launcher);
        idle(2000);
        View cam = LauncherStartTest.shown(launcher, "Camera");
        if (cam == null) cam = LauncherStartTest.shown(launcher, "com.example.camera");
        float[] c = LauncherStartTest.centre(cam);
        LauncherStartTest.longPress(launcher, c[0], c[1]);
        idle(1000);
        ScreenDump.dump(launcher, "5-shortcutmenu");
    }

    @Test public void drawer() throws Exception {
        ScreenDump.DIR = "/work/review/shots-walk";
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "miui_home_drawer_default_enable", 1);
        LauncherStartTest.installLauncherApp("com.example.camera", "Camera");
        LauncherStartTest.installLauncherApp("com.miui.calculator", "Calculator");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        idle(2000);
        ScreenDump.dump(launcher, "6-drawerhome");
        int height = launcher.getDragLayer().getHeight();
        float x = launcher.getDragLayer().getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_DOWN, x, height * 0.7f);
        for (int i = 1; i <= 10; i++) { idle(16); LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_MOVE, x, height * 0.7f - height * 0.5f * i / 10); }
        LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_UP, x, height * 0.2f);
        LauncherStartTest.waitFor(() -> launcher.isInState(LauncherState.ALL_APPS));
        idle(2000);
        ScreenDump.dump(launcher, "7-drawer");
    }
}
