/*
 * Starts a loaded home screen through the LauncherStartTest helpers and writes favourites rows
 * through the provider. Each test then sends a broadcast to the application and polls with waitFor
 * until the shown views, the database, the notification manager or the wallpaper manager reflect
 * it. Small query helpers read the rows back by id or by intent pattern, and shown finds a
 * shortcut's view on the current screen. Shadows stand in for the sender lookup, the system
 * wallpaper service and the lock-style check where a test needs them. The launchers are destroyed
 * after every test, so each test starts its own home screen.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.common.LauncherSettings;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Broadcasts the running home screen handles: the manifest's reorganize monitor and receivers it registers itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherReceiversTest {
    /**
     * Runs after each test, so that no home screen started here is left running to receive a later
     * test's broadcasts.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /**
     * An intent URI naming the component com.example/.Clock. Its short class form expands to
     * com.example.Clock, which is the component the message and update broadcasts below name.
     */
    private static final String CLOCK_INTENT = "#Intent;component=com.example/.Clock;end";
    private final Application app = RuntimeEnvironment.getApplication();

    private Launcher startLauncher() throws InterruptedException {
        // Marks the device as provisioned in the global settings before the launcher starts, so
        // the start runs with that state set.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        return LauncherStartTest.startLoadedLauncher();
    }


    /** Writes a shortcut row for the first screen (without reloading the model). */
    private Uri insertClock(Launcher launcher) {
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", CLOCK_INTENT);
        values.put("itemType", 1);
        // Places the row at cell (1,1) of the first screen. The returned Uri carries the row id,
        // which later tests delete or query by.
        return LauncherStartTest.putOnFirstScreen(launcher, values, 1, 1);
    }

    /** The shortcut with this title that the first screen shows, or null. */
    private static ShortcutInfo shown(Launcher launcher, String title) {
        CellLayout screen = launcher.getCurrentCellLayout();
        // The loop condition also covers a missing current cell layout, in which case the method
        // returns null instead of throwing.
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            Object tag = screen.getChildAt(i).getTag();
            // contentEquals compares the String with mTitle as a CharSequence, so a title of
            // another CharSequence type still matches. Children whose tag is not a ShortcutInfo
            // are skipped.
            if (tag instanceof ShortcutInfo && title.contentEquals(((ShortcutInfo) tag).mTitle)) {
                return (ShortcutInfo) tag;
            }
        }
        return null;
    }

    private ShortcutInfo showClock(Launcher launcher) throws InterruptedException {
        insertClock(launcher);
        // Unlike insertClock alone, this forces the model to reload from the database, so the new
        // row becomes a view.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);
        // The view is looked up again because waitFor only reports that the condition held.
        return shown(launcher, "Clock");
    }

    @Test
    public void regionChangeReloadsTheHomeScreenFromTheDatabase() throws InterruptedException {
        Launcher launcher = startLauncher();
        // The model is not reloaded here, so the Clock can only appear if the region-change
        // broadcast makes the home screen reload from the database.
        insertClock(launcher);

        app.sendBroadcast(new Intent("miui.intent.action.MIUI_REGION_CHANGED"));
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);

        assertNotNull(shown(launcher, "Clock"));
    }

    /** The device's framework names a broadcast's sender; Robolectric's Intent has no such call. */
    @Implements(value = LauncherUtils.class, isInAndroidSdk = false)
    public static class SenderShadow {
        @Implementation
        protected static String getSender(Intent intent) {
            return "com.example";
        }
    }

    @Test
    @Config(instrumentedPackages = "com.miui.launcher.utils", shadows = SenderShadow.class)
    public void updateShortcutBroadcastFromTheShortcutsAppRenamesTheShortcutAndSavesIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", CLOCK_INTENT);
        values.put("itemType", 1);
        // iconPackage matches the package that SenderShadow reports, so the broadcast appears to
        // come from the shortcut's own app.
        values.put("iconPackage", "com.example");
        Uri row = LauncherStartTest.putOnFirstScreen(launcher, values, 1, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);

        // The extra intent names com.example/com.example.Clock, the same component as the row's
        // intent, and that is how the broadcast selects which shortcut to rename.
        app.sendBroadcast(new Intent("com.android.launcher.action.UPDATE_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setClassName("com.example", "com.example.Clock"))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alarm"));
        // The view and the stored title change at different moments, so the wait covers both
        // before anything is asserted.
        LauncherStartTest.waitFor(() -> shown(launcher, "Alarm") != null && "Alarm".equals(titleOf(row)));

        assertNotNull(shown(launcher, "Alarm"));
        assertEquals("Alarm", titleOf(row));
    }

    /** The title that the database holds for the row; the model writes it on its worker thread. */
    private String titleOf(Uri row) {
        // The row is selected by the id parsed from its Uri. When the row no longer exists, the
        // method returns null.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"title"},
                "_id = ?", new String[] {String.valueOf(ContentUris.parseId(row))}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void applicationMessageIsShownOnTheAppsIcon() throws InterruptedException {
        Launcher launcher = startLauncher();
        ShortcutInfo clock = showClock(launcher);

        // The component is given in its flattened package/class form, and the message text is a
        // short numeric string.
        app.sendBroadcast(new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
                .putExtra("android.intent.extra.update_application_component_name", "com.example/com.example.Clock")
                .putExtra("android.intent.extra.update_application_message_text", "3"));
        // Idling the main looper runs the receiver and its posted work before the check, so no
        // polling is needed here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", clock.getMessageText());
    }

    @Test
    public void applicationMessageTooLargeForAnIntIsShownWithoutCrashing() throws InterruptedException {
        Launcher launcher = startLauncher();
        // Builds a folder titled Tools on the first screen. Its row id becomes the container of
        // the two shortcuts inserted after it.
        long folder = LauncherStartTest.insertItem(launcher.getWorkspace().getScreenIdByIndex(0), "Tools", null, 2, -100, 2, 1, 1);
        LauncherStartTest.insertItem(0, "Notes", "#Intent;component=com.example/.Notes;end", 1, folder, 0, 0, 1);
        LauncherStartTest.insertItem(0, "Maps", "#Intent;component=com.example/.Maps;end", 1, folder, 1, 0, 1);
        ShortcutInfo clock = showClock(launcher);
        LauncherStartTest.waitFor(() -> LauncherStartTest.shown(launcher, "Tools") != null);

        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it overflows any int
        // parse. The broadcast is sent to the Clock on the screen and to Notes inside the folder.
        for (String component : new String[] {"com.example/com.example.Clock", "com.example/com.example.Notes"}) {
            app.sendBroadcast(new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
                    .putExtra("android.intent.extra.update_application_component_name", component)
                    .putExtra("android.intent.extra.update_application_message_text", "99999999999"));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The app's icon shows its badge; the folder adds no count that does not fit.
        assertEquals("99999999999", clock.getMessageText());
        // The badge is checked on the icon view that is bound to the ShortcutInfo, not only on the
        // stored text.
        assertTrue(((ItemIcon) clock.getBuddyIconView()).isMessageVisible());
        assertNull(((com.miui.home.folder.FolderIcon) LauncherStartTest.shown(launcher, "Tools")).getMessageText());
    }

    @Test
    public void screenOffAsksTheAppPredictionServiceAgain() throws InterruptedException {
        startLauncher();
        // Drains the queue of services started during startup, one entry per call, so the next
        // started service can only come from the screen-off broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // Services started while the launcher came up.
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent[] started = new Intent[1];
        // getNextStartedService removes the entry it returns. The one-element array keeps the
        // service found inside the lambda so it can be asserted afterwards.
        LauncherStartTest.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);

        assertNotNull(started[0]);
        // The check is on the class name of the started component only.
        assertEquals("com.miui.apppredict.service.AiService", started[0].getComponent().getClassName());
    }

    @Test
    public void reorganizeOffersTheRevertUntilTheBackupIsCleared() throws InterruptedException {
        startLauncher();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FILL_CURRENT").setPackage(app.getPackageName()));
        // The notification with id 2000 appears after this broadcast, and the test uses it to tell
        // that the backup exists.
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
        assertNotNull(shadowOf(notifications).getNotification(2000));

        // Clearing the backup must also take the notification away.
        app.sendBroadcast(new Intent("com.miui.home.action.CLEAR_BACKUP").setPackage(app.getPackageName()));
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) == null);

        assertNull(shadowOf(notifications).getNotification(2000));
    }

    @Test
    public void theBackupIsClearedWhenItsAlarmFiresWithNoHomeScreenRunning() throws InterruptedException {
        startLauncher();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FILL_CURRENT").setPackage(app.getPackageName()));
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
        // With every launcher destroyed, the CLEAR_BACKUP broadcast below can only be handled by a
        // receiver that does not depend on a running home screen.
        LauncherStartTest.destroyLaunchers();

        app.sendBroadcast(new Intent("com.miui.home.action.CLEAR_BACKUP").setPackage(app.getPackageName()));
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) == null);

        assertNull(shadowOf(notifications).getNotification(2000));
    }

    @Test
    public void resetHomeRestoresTheBackupTenTimesInARow() throws InterruptedException {
        Launcher launcher = startLauncher();
        Uri clock = insertClock(launcher);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Each run backs the screen up, deletes the Clock row and sends RESET_HOME. The row must
        // return every time, not only the first time.
        for (int run = 0; run < 10; run++) {
            app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FILL_CURRENT").setPackage(app.getPackageName()));
            LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
            // delete returns the number of rows removed, so 1 confirms that the row was present
            // again before this run's reset.
            assertEquals(1, app.getContentResolver().delete(clock, null, null));

            app.sendBroadcast(new Intent("com.miui.home.action.RESET_HOME").setPackage(app.getPackageName()));
            // The wait also requires the workspace to have finished loading, so the next run
            // starts after the reload that the reset caused.
            LauncherStartTest.waitFor(() -> rows(clock) == 1 && !launcher.isWorkspaceLoading());

            assertEquals(1, rows(clock));
        }
        // After the last restore, the reloaded screen must show the Clock as well.
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);
        assertNotNull(shown(launcher, "Clock"));
    }

    private int rows(Uri uri) {
        // For a Uri that carries a row id, the count is 0 or 1.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void autoFolderAllPutsTheAppsOfOneCategoryIntoAFolder() throws InterruptedException {
        // The assertions below expect the first two packages to share the communication category
        // and the calculator to stay out of the folder.
        String[] packages = {"com.whatsapp", "org.telegram.messenger", "com.miui.calculator"};
        for (String pkg : packages) {
            // The label is the package name itself, which is why the test later looks for a view
            // titled com.whatsapp.
            LauncherStartTest.installLauncherApp(pkg, pkg);
        }
        Launcher launcher = startLauncher();
        long[] apps = new long[3];
        for (int i = 0; i < 3; i++) {
            // A LIKE pattern: the % wildcards match any intent URI that contains
            // component=<package>/.
            String component = "%component=" + packages[i] + "/%";
            LauncherStartTest.waitFor(() -> item(component) > 0);
            // The id is read again after the wait, because the lambda's result is not kept.
            apps[i] = item(component);
        }
        LauncherStartTest.waitFor(() -> !launcher.isWorkspaceLoading());

        app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FOLDER_ALL").setPackage(app.getPackageName()));
        // The first two apps' containers become the positive id of the new folder row. The third
        // app keeps the -100 that items placed directly on the screen use (see insertItem at the
        // Tools folder above).
        LauncherStartTest.waitFor(() -> container(apps[0]) > 0 && container(apps[1]) > 0);

        long folder = container(apps[0]);
        assertEquals(folder, container(apps[1]));
        assertEquals(-100, container(apps[2]));
        // Reads the folder's own row: itemType 2, as written for the Tools folder above, and the
        // category name as its title.
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, folder),
                new String[]{"itemType", "title"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
            assertEquals(app.getString(com.miui.home.R.string.all_app_category_communication), c.getString(1));
        }
        assertNotNull(LauncherStartTest.shown(launcher, app.getString(com.miui.home.R.string.all_app_category_communication)));
        // The app that moved into the folder no longer has its own view on the screen.
        assertNull(LauncherStartTest.shown(launcher, "com.whatsapp"));
    }

    @Test
    public void autoFolderAllPutsTheFolderInTheCellOfItsFirstApp() throws InterruptedException {
        // Five other apps fill the top row first, so the two apps of one category lie below it.
        for (int i = 1; i <= 5; i++) {
            LauncherStartTest.installLauncherApp("com.example.f" + i, "F" + i);
        }
        String[] packages = {"com.whatsapp", "org.telegram.messenger"};
        for (String pkg : packages) {
            LauncherStartTest.installLauncherApp(pkg, pkg);
        }
        Launcher launcher = startLauncher();
        long[] apps = new long[2];
        for (int i = 0; i < 2; i++) {
            String component = "%component=" + packages[i] + "/%";
            LauncherStartTest.waitFor(() -> item(component) > 0);
            apps[i] = item(component);
        }
        LauncherStartTest.waitFor(() -> !launcher.isWorkspaceLoading());
        // Each cell is returned as {cellX, cellY}.
        int[] a = cell(apps[0]);
        int[] b = cell(apps[1]);
        // Picks the app that comes first in reading order: the lower row wins, and within one row
        // the lower column wins. For example, a = (4,1) and b = (0,2) gives a, because row 1 comes
        // before row 2.
        int[] first = a[1] < b[1] || a[1] == b[1] && a[0] < b[0] ? a : b;

        app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FOLDER_ALL").setPackage(app.getPackageName()));
        String title = app.getString(com.miui.home.R.string.all_app_category_communication);
        LauncherStartTest.waitFor(() -> LauncherStartTest.shown(launcher, title) != null);

        // The folder's layout params give the cell it occupies on the screen.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) LauncherStartTest.shown(launcher, title).getLayoutParams();
        assertArrayEquals(first, new int[]{lp.cellX, lp.cellY});
    }

    /** The id of the home screen's app whose intent matches the pattern, or 0. */
    private long item(String intent) {
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"_id"}, "intent LIKE ? AND itemType = 0", new String[]{intent}, null)) {
            // Returns 0 when nothing matches, which is why callers wait for a positive id.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private int[] cell(long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, id),
                new String[]{"cellX", "cellY"}, null, null, null)) {
            // Returns null when the row does not exist.
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    private long container(long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, id),
                new String[]{"container"}, null, null, null)) {
            // Returns 0 when the row does not exist. That is never a folder id, so callers waiting
            // for a positive container keep polling.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The system's wallpaper service: the wallpaper set, its colours and the size asked for it. */
    @org.robolectric.annotation.Implements(android.app.WallpaperManager.class)
    public static class WallpaperServiceShadow extends org.robolectric.shadows.ShadowWallpaperManager {
        /**
         * Both fields hold the last size passed to suggestDesiredDimensions and stay 0 until the
         * launcher suggests one.
         */
        private int mDesiredWidth;
        private int mDesiredHeight;

        @org.robolectric.annotation.Implementation
        protected android.graphics.drawable.Drawable peekDrawable() {
            // Wraps the system wallpaper bitmap that setBitmap stored, without resources.
            return new android.graphics.drawable.BitmapDrawable(null, getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
        }

        @org.robolectric.annotation.Implementation
        protected android.graphics.drawable.Drawable getDrawable() {
            return peekDrawable();
        }

        @org.robolectric.annotation.Implementation
        protected android.app.WallpaperColors getWallpaperColors(int which) {
            android.graphics.Bitmap wallpaper = getBitmap(which);
            // Returns null when no bitmap is set for that wallpaper. Otherwise the colours are
            // computed from the bitmap's pixels.
            return wallpaper == null ? null : android.app.WallpaperColors.fromBitmap(wallpaper);
        }

        @org.robolectric.annotation.Implementation
        protected void suggestDesiredDimensions(int width, int height) {
            // Kept so that the desired-minimum getters return exactly what the launcher last asked
            // for.
            mDesiredWidth = width;
            mDesiredHeight = height;
        }

        @org.robolectric.annotation.Implementation
        protected int getDesiredMinimumWidth() {
            return mDesiredWidth;
        }

        @org.robolectric.annotation.Implementation
        protected int getDesiredMinimumHeight() {
            return mDesiredHeight;
        }
    }

    /** Sets a plain wallpaper of the colour, as wide as the given screens, and tells the apps as the system does. */
    private void changeWallpaper(int color, int screens) throws java.io.IOException {
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The width is the shorter display side times the number of screens, and the height is the
        // longer side. A 1080×2400 display with 2 screens gives a 2160×2400 bitmap.
        android.graphics.Bitmap wallpaper = android.graphics.Bitmap.createBitmap(screens * Math.min(screen.widthPixels, screen.heightPixels),
                Math.max(screen.widthPixels, screen.heightPixels), android.graphics.Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        android.app.WallpaperManager.getInstance(app).setBitmap(wallpaper);
        // The broadcast reaches the running launcher. Idling 100 ms advances the main looper clock
        // so that work it posts with a delay also runs.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private float wallpaperSpan() {
        // Reads the launcher's stored screen span, or 0 when the key is absent.
        return Settings.System.getFloat(app.getContentResolver(), "pref_key_wallpaper_screen_span", 0f);
    }

    @Test
    @Config(shadows = WallpaperServiceShadow.class)
    public void wallpaperChangeReachesTheHomeScreenAndTheWallpaperSize() throws Exception {
        // The launcher's wallpaper bridge lives as long as the process: an earlier test's would
        // hold that test's wallpaper manager.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.miui.home.launcher.wallpaper.WallpaperManagerCompat.class, "sInstance", null);
        startLauncher();
        changeWallpaper(android.graphics.Color.BLACK, 1);
        // A black wallpaper one screen wide should give a span of 1 and a search bar area that is
        // not light.
        LauncherStartTest.waitFor(() -> wallpaperSpan() == 1f && !com.miui.home.common.utils.WallpaperUtils.isSearchBarAreaLight());
        assertFalse(com.miui.home.common.utils.WallpaperUtils.isSearchBarAreaLight());
        // The home screen reads the colours off the main thread: that read ends before the next change.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // A white wallpaper two screens wide should move the span to 2 and make the search bar
        // area light.
        changeWallpaper(android.graphics.Color.WHITE, 2);
        LauncherStartTest.waitFor(() -> wallpaperSpan() == 2f && com.miui.home.common.utils.WallpaperUtils.isSearchBarAreaLight());

        // The home screen took the new wallpaper's colours; the wallpaper spans two screens.
        assertTrue(com.miui.home.common.utils.WallpaperUtils.isSearchBarAreaLight());
        assertEquals(2f, wallpaperSpan(), 0f);
    }

    /** A lock wallpaper app's provider: it answers the next lock wallpaper with the image it was given. */
    public static class LockWallpaperProvider extends ContentProvider {
        /**
         * Static and package-visible, so the test can set the answer before Robolectric creates
         * the provider.
         */
        static String sNextWallpaper;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Any other method gets an empty Bundle.
            if ("getNextLockWallpaperUri".equals(method)) {
                result.putString("result_string", sNextWallpaper);
            }
            return result;
        }

        /**
         * The remaining overrides do nothing, because only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** No theme has put its own lock screen in place: the theme tests leave one in this host's /data/system/theme. */
    @Implements(value = com.miui.home.common.utils.WallpaperUtils.class, isInAndroidSdk = false)
    public static class DefaultLockStyleShadow {
        @Implementation
        protected static boolean isDefaultLockStyle() {
            return true;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.miui.home.common.utils.WallpaperUtils", shadows = DefaultLockStyleShadow.class)
    public void unlockingSetsTheNextLockWallpaperOfTheChosenProvider() throws Exception {
        // An 8×8 red PNG in the app's files directory. Its file Uri is what the provider returns.
        File image = new File(app.getFilesDir(), "next_lock.png");
        Bitmap next = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        next.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            next.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LockWallpaperProvider.sNextWallpaper = Uri.fromFile(image).toString();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.lockwallpaper";
        provider.packageName = app.getPackageName();
        provider.name = LockWallpaperProvider.class.getName();
        // Registering the ProviderInfo with the package manager and creating the provider for it
        // makes calls to the authority reach this instance.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        Robolectric.buildContentProvider(LockWallpaperProvider.class).create(provider);
        // The user picked that app as the lock screen's wallpaper source.
        Settings.System.putString(app.getContentResolver(), "lock_wallpaper_provider_authority", provider.authority);
        startLauncher();

        // The user-present broadcast stands for unlocking the device. The launcher is then
        // expected to ask the chosen provider and set the lock wallpaper.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        LauncherStartTest.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != null);

        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        // The red pixel shows that the lock wallpaper is the image from that file and not some
        // other bitmap.
        assertEquals(Color.RED, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK).getPixel(0, 0));
    }
}
