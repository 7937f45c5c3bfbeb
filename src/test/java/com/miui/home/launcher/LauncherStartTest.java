package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.miui.home.common.ItemQuery;
import com.miui.home.common.LauncherSettings;
import com.miui.home.model.api.ItemInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherStartTest {

    /** The platform's tethering service never connects under Robolectric; this device has no Wi-Fi tethering. */
    @Implements(ConnectivityManager.class)
    public static class NoTetheringShadow extends ShadowConnectivityManager {
        @Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[0];
        }
    }

    private static final List<ActivityController<Launcher>> STARTED = new ArrayList<>();

    /** Starts the home screen on a set-up device (before provisioning it hands home to the setup wizard). */
    public static Launcher startLauncher() {
        return startLauncher(null);
    }

    /** Starts the home screen from the intent that Android was asked to start (null: its own). */
    public static Launcher startLauncher(Intent intent) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        // The window state manager lives as long as the process, which outlives a test here while
        // the clock starts again: each test starts it idle, with no earlier tap to space a tap from.
        com.miui.home.recents.anim.StateManager states = com.miui.home.recents.anim.StateManager.Companion.getInstance();
        states.resetState();
        ReflectionHelpers.setField(states, "windowElement", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(states, "eventInterceptor"), "serialEventMap")).clear();
        // Android creates the app's providers as its process starts, before any activity.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(LauncherSettings.Favorites.CONTENT_URI).close();
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class, intent).setup();
        STARTED.add(launcher);
        return launcher.get();
    }

    /** Ends the started home screens: none stays registered on the shared event bus for the next test. */
    public static void destroyLaunchers() {
        STARTED.forEach(ActivityController::destroy);
        STARTED.clear();
        // The model's worker thread is static: its queued work, and the binding that it hands to the
        // main thread, end here, not in the next test.
        for (int i = 0; i < 2; i++) {
            java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
            LauncherModel.runOnWorkerThread(drained::countDown);
            try {
                drained.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void destroyLauncher() {
        destroyLaunchers();
    }

    /** The model loads on its worker thread and binds on the main thread. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher and waits until its model has bound the home screens. */
    public static Launcher startLoadedLauncher() throws InterruptedException {
        Launcher launcher = startLauncher();
        waitFor(() -> !launcher.isWorkspaceLoading() && launcher.getWorkspace().getScreenCount() > 0);
        return launcher;
    }

    /** Writes an item row on the screen, or in a folder when container is a folder id; answers its id. */
    public static long insertItem(long screen, String title, String intent, int itemType, long container,
                                  int cellX, int cellY, int span) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", intent);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", span);
        values.put("spanY", span);
        values.put("itemType", itemType);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(LauncherSettings.Favorites.CONTENT_URI, values));
    }

    /** A finger held on (x, y) of the launcher's window for a long press, then lifted. */
    public static void longPress(Launcher launcher, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(launcher, down, MotionEvent.ACTION_UP, x, y);
    }

    /** The focused home screen is paused, handed the home intent and resumed, as the system does on Home. */
    public static void pressHome(Launcher launcher) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(launcher, Launcher.class).putExtra("android.intent.extra.FROM_HOME_KEY", true);
        launcher.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(launcher);
        system.callActivityOnNewIntent(launcher, home);
        system.callActivityOnResume(launcher);
    }

    /** Long-presses an empty cell of the current screen, which starts editing the home screen. */
    public static void longPressAnEmptyCell(Launcher launcher) throws InterruptedException {
        CellLayout screen = launcher.getCurrentCellLayout();
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        longPress(launcher, at[0] + screen.getWidth() * 0.6f, at[1] + screen.getHeight() * 0.25f);
        waitFor(launcher::isInEditing);
    }

    /** A touch on the activity's window at (x, y), as the screen sends it. */
    public static void touch(Activity activity, long downTime, int action, float x, float y) {
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A finger held on the view's centre until the drag starts, then moved to the point and lifted
     * there; the point is read at each step, as the eye follows a target while the screen shrinks.
     */
    public static void drag(Launcher launcher, View from, Supplier<float[]> to) {
        float x = centre(from)[0];
        float y = centre(from)[1];
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int step = 1; step <= 10; step++) {
            float[] at = to.get();
            touch(launcher, down, MotionEvent.ACTION_MOVE, x + (at[0] - x) * step / 10, y + (at[1] - y) * step / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float[] at = to.get();
        touch(launcher, down, MotionEvent.ACTION_MOVE, at[0], at[1]);
        touch(launcher, down, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** The window position of the centre of the view as shown (scaled while it animates). */
    public static float[] centre(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        view.getGlobalVisibleRect(shown);
        return new float[]{shown.exactCenterX(), shown.exactCenterY()};
    }

    /** The view of the current screen whose item is titled so, or null. */
    public static View shown(Launcher launcher, String title) {
        CellLayout screen = launcher.getCurrentCellLayout();
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            Object tag = screen.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && title.contentEquals(((ItemInfo) tag).getTitle())) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view under the view that reads so, or null. */
    public static View titled(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = titled(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap with a finger at the middle of the view, as the screen sends it to the activity's window. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(activity, down, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a launchable app of this user, as the package manager and LauncherApps report it. */
    public static void installLauncherApp(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.applicationInfo.uid = Process.myUid();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(1);
        info.applicationInfo = activity.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launchable = new ResolveInfo();
        launchable.activityInfo = activity;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launchable);
        Object internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
    }

    /** Writes the item's row at the cell of the first screen, as the app's code inserts it; answers its uri. */
    public static Uri putOnFirstScreen(Launcher launcher, ContentValues values, int cellX, int cellY) {
        values.put("container", -100);
        values.put("screen", launcher.getWorkspace().getScreenIdByIndex(0));
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", 1);
        values.put("spanY", 1);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    @Test
    public void homeScreenStartsWithItsWorkspace() throws InterruptedException {
        Launcher launcher = startLauncher();
        assertNotNull(launcher.getWorkspace());
        waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        assertTrue(launcher.getWorkspace().getScreenCount() > 0);
    }

    @Test
    public void itemsOfTheDatabaseAreShownOnTheirScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;component=com.example/.Clock;end");
        values.put("itemType", 0);
        putOnFirstScreen(launcher, values, 1, 1);

        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        java.util.function.BooleanSupplier shown = () -> {
            CellLayout screen = launcher.getCurrentCellLayout();
            for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
                Object tag = screen.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo && "Clock".contentEquals(((ShortcutInfo) tag).mTitle)) {
                    return true;
                }
            }
            return false;
        };
        waitFor(shown);
        assertTrue(shown.getAsBoolean());
    }

    @Test
    public void gadgetOfTheDatabaseIsShownOnItsScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        ContentValues values = new ContentValues();
        values.put("itemType", 5);
        values.put("appWidgetId", com.miui.home.launcher.gadget.GadgetFactory.ID_CLEAR_BUTTON);
        putOnFirstScreen(launcher, values, 2, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        java.util.function.BooleanSupplier shown = () -> {
            CellLayout screen = launcher.getWorkspace().getCellLayout(0);
            for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i) instanceof com.miui.home.launcher.gadget.NormalClearButton) {
                    return true;
                }
            }
            return false;
        };
        waitFor(shown);
        assertTrue(shown.getAsBoolean());
    }

    @Test
    public void launcherDatabaseReturnsItemsInTheLoadersColumns() {
        startLauncher();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;component=com.example/.Clock;end");
        values.put("container", -100);
        values.put("screen", 7);
        values.put("itemType", 0);
        Uri row = resolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // ItemInfo and its subclasses read the loader's projection by index.
        try (Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI, ItemQuery.COLUMNS,
                "_id = ?", new String[] {String.valueOf(ContentUris.parseId(row))}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("#Intent;component=com.example/.Clock;end", c.getString(1));
            assertEquals("Clock", c.getString(2));
            assertEquals(-100, c.getLong(7));
            assertEquals(7, c.getLong(10));
        }
    }
}
