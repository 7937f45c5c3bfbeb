package scratch;

import com.miui.home.ScreenDump;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi", shadows = LauncherStartTest.NoTetheringShadow.class)
public class HomeScratchTest {
    @After public void end() { LauncherStartTest.destroyLaunchers(); }

    @Test public void home() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        ScreenDump.dump(launcher, "home");
        LauncherStartTest.longPressAnEmptyCell(launcher);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ScreenDump.dump(launcher, "edit");
    }
}
