/*
 * Loads widget rows written into the launcher database and checks the views the workspace shows
 * for them. reloadAndFind writes a row on the first screen, forces a model reload and polls the
 * first CellLayout for a matching child. App widgets get a provider registered and bound to id 42
 * through the Robolectric AppWidgetManager shadow, which must happen before the reload so the
 * loader can find it. The tests cover a bound app widget and its remote views, a resize through
 * the shortcut menu's size entry that must reach the database, and a MaML row whose resource is
 * absent.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class WorkspaceWidgetsTest {

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }


    /** Writes a desktop row of the item type on the first screen, reloads, and waits for a matching view there. */
    private static View reloadAndFind(Launcher launcher, ContentValues values, Predicate<View> match)
            throws InterruptedException {
        LauncherStartTest.putOnFirstScreen(launcher, values, 2, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // A one-element array lets the polling lambda hand the matching view back out.
        View[] found = new View[1];
        LauncherStartTest.waitFor(() -> {
            CellLayout screen = launcher.getWorkspace().getCellLayout(0);
            // The first CellLayout can be null while loading, so the scan then finds nothing and
            // polling goes on; when several children match, the last one is kept.
            for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
                if (match.test(screen.getChildAt(i))) {
                    found[0] = screen.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A weather widget installed by an app and bound to id 42, as the system binds it. */
    private static AppWidgetProviderInfo installWeatherWidget(Launcher launcher, int resizeMode) {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
        // Uses the launcher's own layout as the provider's initial layout, so remote views built
        // from it inflate from the launcher package.
        provider.initialLayout = R.layout.appwidget_not_ready;
        provider.resizeMode = resizeMode;
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        shadowOf(manager).addInstalledProvider(provider);
        // Binding id 42 to the provider links it to rows whose appWidgetId is 42, such as
        // widgetRow's.
        shadowOf(manager).bindAppWidgetId(42, provider.provider);
        return provider;
    }

    /** The row of the widget bound to id 42. */
    private static ContentValues widgetRow() {
        ContentValues values = new ContentValues();
        values.put("itemType", 4);
        values.put("appWidgetId", 42);
        return values;
    }

    @Test
    public void boundAppWidgetOfTheDatabaseIsShownWithItsProvider() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLauncher();
        // The first screen must exist before reloadAndFind reads its CellLayout.
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        AppWidgetProviderInfo provider = installWeatherWidget(launcher, 0);

        View shown = reloadAndFind(launcher, widgetRow(), v -> v instanceof LauncherWidgetView);
        assertNotNull(shown);
        AppWidgetHostView host = ((LauncherWidgetView) shown).getHostView();
        assertTrue(host instanceof LauncherAppWidgetHostView);
        assertEquals(provider.provider, host.getAppWidgetInfo().provider);
        // The provider's remote views, as the system hands them to the host, show in the launcher's widget.
        host.updateAppWidget(new RemoteViews(launcher.getPackageName(), provider.initialLayout));
        // The progress bar comes from the layout in the remote views, which shows the update was
        // applied inside the host.
        assertNotNull(host.findViewById(R.id.progressbar));
    }

    @Test
    public void aWidgetsFramePulledOneCellWiderStoresAndShowsTheWiderSpan() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        installWeatherWidget(launcher, AppWidgetProviderInfo.RESIZE_BOTH);
        View widget = reloadAndFind(launcher, widgetRow(), v -> v instanceof LauncherWidgetView);
        // The item id ties the view to its database row, read back by spanX.
        long id = ((ItemInfo) widget.getTag()).id;
        int[] at = new int[2];
        widget.getLocationInWindow(at);
        LauncherStartTest.longPress(launcher, at[0] + widget.getWidth() / 2f, at[1] + widget.getHeight() / 2f);
        // Waits for the menu to open with no drag running, so the following tap goes to a menu
        // entry and not to a drag.
        LauncherStartTest.waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
        LauncherStartTest.tap(launcher, LauncherStartTest.titled(launcher.getShortcutMenuLayer(),
                launcher.getString(R.string.system_shortcuts_size_adapt)));
        // The size entry must put the drag layer into resizing, which the edge pull below needs.
        assertTrue(launcher.getDragLayer().isWidgetBeingResized());

        // The frame's right edge is held and pulled one cell to the right.
        float x = at[0] + widget.getWidth() - 5;
        // The finger is held 5 px inside the widget's right edge, on the frame's edge, at half its
        // height.
        float y = at[1] + widget.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            // Five moves of a fifth of a cell each reach one cell to the right; with a cell width
            // of 200 px the finger passes +40, +80, +120, +160 and +200 px, 16 ms apart.
            LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_MOVE, x + step * DeviceConfig.getCellWidth() / 5f, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_UP, x + DeviceConfig.getCellWidth(), y);
        // The span is read from the database, so this waits until the resize has been written
        // there.
        LauncherStartTest.waitFor(() -> spanX(launcher, id) == 2);

        assertEquals(2, spanX(launcher, id));
        // The view's layout parameters must hold the same span as the stored row.
        assertEquals(2, ((CellLayout.LayoutParams) widget.getLayoutParams()).cellHSpan);
    }

    private static int spanX(Launcher launcher, long id) {
        try (Cursor row = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"spanX"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // Returns -1 when no row has this id, which the waits and asserts above treat as a
            // failure.
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    @Test
    public void mamlWidgetOfTheDatabaseWithoutItsResourceIsShownAsPendingMamlView() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        ContentValues values = new ContentValues();
        values.put("itemType", 19);
        values.put("appWidgetId", 7);
        values.put("title", "Clock");
        // The product id names a resource that is not on the device.
        values.put("product_id", "clock_2x2");

        View shown = reloadAndFind(launcher, values, v -> v instanceof MaMlWidgetView);
        assertNotNull(shown);
        // The view's tag carries the row's product id, which ties the shown view to the row.
        assertEquals("clock_2x2", ((MaMlWidgetInfo) shown.getTag()).productId);
        // No resource of the product is on the device: its host view is the pending (download) one.
        assertTrue(((MaMlWidgetView) shown).getHostView() instanceof MaMlPendingHostView);
    }
}
