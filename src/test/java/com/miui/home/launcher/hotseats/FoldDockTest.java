/*
 * Checks the dock of a fold's large screen against a fake system UI shell that has one recent app
 * (chat) and one recent split-screen pair (notes and maps). The shadow makes the launcher read the
 * fold's device type, and the shell's split-screen binder records the apps it is asked to start
 * side by side in SIDE_BY_SIDE. The test waits for the dock to fill, then taps the pair, adds it
 * to the home screen, taps the home icon, adds the pair a second time and reloads.
 * assertStartsThePair reads and empties the shared list after each start, and the @After method
 * tears down every launcher between tests.
 */
package com.miui.home.launcher.hotseats;

import static com.miui.home.launcher.LauncherStartTest.centre;
import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.titled;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.PairShortcutIcon;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.shortcuts.ShortcutMenuTest;
import com.miui.home.recents.RecentsScreensTest;
import com.android.wm.shell.sosc.ISoScSplitScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dock of a fold's large screen, with the apps and the split-screen pair that ran last. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w884dp-h1000dp-large-port-xhdpi", shadows = {LauncherStartTest.NoTetheringShadow.class,
        FoldDockTest.FoldDeviceShadow.class, ShortcutMenuTest.SystemLauncherAppsShadow.class})
public class FoldDockTest {

    /** The device's build property: a fold (read once per process; the build runs this test in its own). */
    @Implements(value = SystemProperties.class, isInAndroidSdk = false)
    public static class FoldDeviceShadow extends ShadowSystemProperties {
        /**
         * Replaces the native int lookup: the one key answers 2, and any other key falls through
         * to Robolectric's own system-properties shadow, so other int properties read as they
         * normally would.
         */
        @Implementation
        protected static int native_get_int(String key, int def) {
            return "persist.sys.muiltdisplay_type".equals(key) ? 2 : ShadowSystemProperties.native_get_int(key, def);
        }
    }

    // Destroys the launchers this test started, so the next test starts from a fresh activity.
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** A finger's tap on the view after the last touch has settled; answers what the launcher started. */
    private static Intent tapAndSeeStarted(Launcher launcher, View view) {
        // Letting a second pass first keeps this tap from landing inside the settle time of the
        // previous touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clearing the queue means the result below is either what this tap started or null, never
        // a leftover from an earlier start.
        shadowOf(launcher).clearNextStartedActivities();
        tap(launcher, view);
        // Answers null when the tap started no activity, which is the case for the pair: it goes
        // through the split-screen binder instead.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Long-presses the pair and taps "Add to home screen" in its menu. */
    private static void addToHomeScreen(Launcher launcher, View pair) throws InterruptedException {
        // The menu item is tapped only once the menu is visible and the long press's drag has
        // ended, so the tap reaches the menu rather than a drag in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherStartTest.longPress(launcher, centre(pair)[0], centre(pair)[1]);
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
        tap(launcher, titled(launcher.getShortcutMenuLayer(), launcher.getString(R.string.add_to_workspace)));
    }

    /** The apps that the shell's split screen was asked to start side by side, in pairs. */
    private static final List<Intent> SIDE_BY_SIDE = new ArrayList<>();

    /** The shell's split screen of the system UI, which starts two apps side by side. */
    private static IBinder splitScreen() {
        // A local Binder whose queryLocalInterface answers a dynamic proxy for any descriptor, so
        // the launcher gets the proxy directly and no transaction is made.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // A new proxy is built on each query. startSplitWithIntentsForMiui appends the
                // saved intents of its first two PendingIntent arguments in that order, asBinder
                // answers the enclosing Binder (the lambda's `this`), and every other method
                // answers null.
                return (IInterface) Proxy.newProxyInstance(ISoScSplitScreen.class.getClassLoader(),
                        new Class<?>[] {ISoScSplitScreen.class}, (proxy, method, args) -> {
                            if (method.getName().equals("startSplitWithIntentsForMiui")) {
                                SIDE_BY_SIDE.add(shadowOf((PendingIntent) args[0]).getSavedIntent());
                                SIDE_BY_SIDE.add(shadowOf((PendingIntent) args[1]).getSavedIntent());
                            }
                            return method.getName().equals("asBinder") ? this : null;
                        });
            }
        };
        return binder;
    }

    // Expects that no activity was started and that the split screen got notes first and maps
    // second. If no split was requested, get(0) throws and the test fails. The list is emptied so
    // that the next start is checked on its own.
    private static void assertStartsThePair(Intent started) {
        assertNull(started);
        assertEquals("com.example.notes", SIDE_BY_SIDE.get(0).getComponent().getPackageName());
        assertEquals("com.example.maps", SIDE_BY_SIDE.get(1).getComponent().getPackageName());
        SIDE_BY_SIDE.clear();
    }

    @Test
    public void theLargeScreensDockShowsTheRecentPairWhichStartsAndGoesOnTheHomeScreen() throws Exception {
        // Each app is installed with its package name as its title, which is why the pair's
        // home-screen title below joins the two package names.
        for (String app : new String[] {"com.example.notes", "com.example.maps", "com.example.chat"}) {
            LauncherStartTest.installLauncherApp(app, app);
        }
        // Task 12 is the single chat app and tasks 10 and 11 form the pair. The binder and the
        // setting are in place before the system UI is connected and the launcher is started.
        RecentsScreensTest.Shell shell = new RecentsScreensTest.Shell();
        shell.addTask(12, "com.example.chat");
        shell.addPair(10, "com.example.notes", 11, "com.example.maps");
        shell.mSplitScreen = splitScreen();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "wmshell.sosc_enable", 1);
        RecentsScreensTest.connectSystemUi(shell);
        Launcher launcher = LauncherStartTest.startLoadedLauncher();

        HotSeatsListContent dock = launcher.getHotSeats().getListContent();
        assertNotNull(dock);
        // The dock's children are laid out asynchronously, so the test waits for all three before
        // reading them.
        waitFor(() -> dock.getChildCount() == 3);
        // A divider, the chat app, then the pair.
        ShortcutIcon chat = (ShortcutIcon) ((ViewGroup) dock.getChildAt(1)).getChildAt(0);
        // Each dock child wraps its icon in a ViewGroup, so the icon is the wrapper's first child.
        assertEquals("com.example.chat", ((ShortcutInfo) chat.getTag()).getPackageName());
        PairShortcutIcon pair = (PairShortcutIcon) ((ViewGroup) dock.getChildAt(2)).getChildAt(0);
        PairShortcutInfo info = (PairShortcutInfo) pair.getTag();
        // The pair's bitmap can arrive after the icon is shown. assertSame then checks that the
        // icon draws that very bitmap object, not a copy.
        waitFor(() -> info.getPairBitmap() != null);
        assertSame(info.getPairBitmap(), ((BitmapDrawable) pair.getIconDrawable()).getBitmap());

        // The first tap closes the tip that the pair shows once; the next one starts the pair.
        assertTrue(launcher.isInShortcutMenuState());
        // This tap starts nothing, because it only dismisses the tip that the pair shows once.
        assertNull(tapAndSeeStarted(launcher, pair));
        assertStartsThePair(tapAndSeeStarted(launcher, pair));

        // The icon lands on the home screen under the two package names joined by " | ".
        addToHomeScreen(launcher, pair);
        String name = "com.example.notes | com.example.maps";
        waitFor(() -> shown(launcher, name) != null);
        ShortcutIcon onHome = (ShortcutIcon) shown(launcher, name);
        // A positive id shows that the shortcut was written to the database.
        assertTrue(((ShortcutInfo) onHome.getTag()).id > 0);
        // The home icon holds its own bitmap, so sameAs compares pixels rather than identity.
        assertTrue(((BitmapDrawable) onHome.getIconDrawable()).getBitmap().sameAs(info.getPairBitmap()));
        assertStartsThePair(tapAndSeeStarted(launcher, onHome));

        // Adding the same pair again adds no second icon and shows this toast instead.
        addToHomeScreen(launcher, pair);
        assertEquals(launcher.getString(R.string.fold_pair_installed_shortcut_launcher), ShadowToast.getTextOfLatestToast());

        // The pair's picture is saved with its row: a reload shows it again.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // Waiting for a view other than onHome makes sure the assertion reads the icon rebuilt
        // from the saved row, not the old one.
        waitFor(() -> shown(launcher, name) != null && shown(launcher, name) != onHome);
        assertTrue(((BitmapDrawable) ((ShortcutIcon) shown(launcher, name)).getIconDrawable()).getBitmap().sameAs(info.getPairBitmap()));
    }
}
