/*
 * Robolectric tests of the widgets preview page, opened from an app's shortcut menu or from the
 * edit strip's widgets entry, and of dragging a widget from that page onto the home screen.
 * installWidget registers a Clock widget provider with the package manager and with the
 * AppWidgetManager shadows of both the application and the launcher. openWidgetsPreviewOfClock
 * installs Clock and its providers, writes Clock to the first screen, long-presses it and taps the
 * menu's add-widget item, in that order. Gestures are raw touch events with main-looper idling
 * between them; results are read from the view tree or, for added widgets, from the favorites
 * table through widgetRows.
 */
package com.miui.home.launcher.widget;

import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.titled;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.PhotoFrame;
import com.miui.home.launcher.shortcuts.ShortcutMenuTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widgets preview page the shortcut menu of an app opens, and adding a widget from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, ShortcutMenuTest.SystemLauncherAppsShadow.class,
        WidgetsPreviewTest.ProfileBindShadow.class})
public class WidgetsPreviewTest {
    /** Binding for a user, which the system does as it binds without one and Robolectric leaves out. */
    @Implements(AppWidgetManager.class)
    public static class ProfileBindShadow extends ShadowAppWidgetManager {
        /**
         * Ignores the user and delegates to the overload without one, so binding for the current
         * profile answers as plain binding does.
         */
        @Implementation
        protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, UserHandle user, ComponentName provider, Bundle options) {
            return bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
        }
    }

    // The same Clock package and launch intent that ShortcutMenuTest uses.
    private static final String PKG = "com.example.clock";
    private static final String CLOCK = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(new ComponentName(PKG, PKG + ".Main")).toUri(0);
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** Installs a widget provider of the Clock app; a MIUI widget declares so in its receiver's meta-data. */
    private void installWidget(Launcher launcher, String cls, String label, boolean miuiWidget) {
        // Defaults to 100 dp each way, a size the page lists, unlike the 0 dp widgets of
        // widgetsWithNoSizeAreLeftOffThePreviewPage.
        installWidget(launcher, cls, label, miuiWidget, 100);
    }

    /** As above, with the provider's least width and height in dp. */
    private void installWidget(Launcher launcher, String cls, String label, boolean miuiWidget, int minSize) {
        ComponentName component = new ComponentName(PKG, PKG + "." + cls);
        // Adds the receiver to the package manager, or answers the one already there, and replaces
        // its meta-data with the miuiWidget flag.
        ActivityInfo receiver = shadowOf(app.getPackageManager()).addReceiverIfNotPresent(component);
        receiver.metaData = new Bundle();
        receiver.metaData.putBoolean("miuiWidget", miuiWidget);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = component;
        provider.label = label;
        provider.minWidth = minSize;
        provider.minHeight = minSize;
        provider.initialLayout = R.layout.appwidget_not_ready;
        // providerInfo links the provider back to the receiver whose meta-data carries the flag.
        provider.providerInfo = receiver;
        // The system's one widget service, which each context's manager reaches under Robolectric on its own.
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvidersForProfile(Process.myUserHandle(), provider);
        // The launcher's manager gets the provider both under the current user's profile and in
        // its plain list, for lookups made with a user and without one.
        shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvidersForProfile(Process.myUserHandle(), provider);
        shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvider(provider);
    }

    /** Starts the launcher with Clock on its first screen, long-presses Clock and taps the menu's add-widget item. */
    private Launcher openWidgetsPreviewOfClock() throws InterruptedException {
        // No further widgets.
        return openWidgetsPreviewOfClock(launcher -> { });
    }

    /** As above; moreWidgets installs further widgets of Clock before the page opens. */
    private Launcher openWidgetsPreviewOfClock(java.util.function.Consumer<Launcher> moreWidgets) throws InterruptedException {
        LauncherStartTest.installLauncherApp(PKG, "Clock");
        // The system's widget picker is not installed: the launcher shows its own preview page.
        shadowOf(app).checkActivities(true);
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // One MIUI widget and one plain one; the tests below look for the plain Alarm widget on
        // the page.
        installWidget(launcher, "ClockWidget", "Clock widget", true);
        installWidget(launcher, "AlarmWidget", "Alarm widget", false);
        // Extra widgets are installed after the two default ones and before Clock's row is written
        // and the menu opened.
        moreWidgets.accept(launcher);
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", CLOCK);
        values.put("itemType", 0);
        LauncherStartTest.putOnFirstScreen(launcher, values, 1, 0);
        // Clock's row was written to the database directly, so the model reloads to show it.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> shown(launcher, "Clock") != null);
        View icon = shown(launcher, "Clock");
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The finger stays down at the icon's centre for 800 ms of main-looper time for a long
        // press, then lifts in place; the shared down time makes one gesture of the events.
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
        // The menu must be open and the long-press drag over before its add-widget item is tapped.
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
        tap(launcher, titled(launcher.getShortcutMenuLayer(), app.getString(R.string.widgets_preview_title)));
        return launcher;
    }

    @Test
    public void addWidgetOfTheMenuShowsTheAppsWidgetOnThePreviewPage() throws InterruptedException {
        Launcher launcher = openWidgetsPreviewOfClock();
        View root = launcher.getWindow().getDecorView();
        waitFor(() -> titled(root, "Alarm widget") != null);

        assertNotNull(titled(root, "Alarm widget"));
        // While the page shows, the workspace is hidden as GONE.
        assertEquals(View.GONE, launcher.getWorkspace().getVisibility());
    }

    @Test
    public void widgetsWithNoSizeAreLeftOffThePreviewPage() throws InterruptedException {
        Launcher launcher = openWidgetsPreviewOfClock(l -> {
            // Two providers of 0 by 0 dp join Clock's two default widgets.
            installWidget(l, "DotWidget", "Dot widget", false, 0);
            installWidget(l, "PinWidget", "Pin widget", false, 0);
        });
        View root = launcher.getWindow().getDecorView();
        waitFor(() -> titled(root, "Alarm widget") != null);
        // The title view sits two levels below the RecyclerView that lists Clock's widgets.
        RecyclerView row = (RecyclerView) titled(root, "Alarm widget").getParent().getParent();

        // Neither widget with no size can be placed, so the row that lists Clock's widgets shows
        // neither, from its first cell to its last.
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the cells near its scroll position, so each position is
            // scrolled to and the looper idled before the row is searched.
            row.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(titled(row, "Dot widget"));
            assertNull(titled(row, "Pin widget"));
        }
    }

    /** Swipes the row of the view from right to left with a finger, as far as the screen is wide. */
    private static void swipeRowLeft(Launcher launcher, View inRow) {
        // The row is the given view's parent; the swipe runs along its vertical middle, starting 5
        // px inside its right edge.
        View row = (View) inRow.getParent();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() - 5, y);
        // Ten moves 10 ms apart, each a tenth of the width less 10 px: for a row at x 0 and 1080
        // px wide, the finger goes from 1075 by 107 px steps to 1075 - 1070 = 5.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(launcher, down, MotionEvent.ACTION_MOVE, at[0] + row.getWidth() - 5 - i * (row.getWidth() - 10) / 10f, y);
        }
        // The finger rests before it lifts: the row stops where it is, without a fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the rest the finger moves to the same end point once more and lifts there.
        touch(launcher, down, MotionEvent.ACTION_MOVE, at[0] + 5, y);
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] + 5, y);
        // Idles so the row settles before callers read positions from it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWidgetDraggedFromThePageOntoTheHomeScreenIsAdded() throws InterruptedException {
        Launcher launcher = openWidgetsPreviewOfClock();
        View root = launcher.getWindow().getDecorView();
        waitFor(() -> titled(root, "Alarm widget") != null);
        // Passing the title's parent makes the swipe move the title's grandparent, the
        // RecyclerView row.
        swipeRowLeft(launcher, (View) titled(root, "Alarm widget").getParent());
        // Looked up again after the swipe, since the row may have moved or rebound the view.
        View widget = titled(root, "Alarm widget");
        int[] at = new int[2];
        widget.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Held for 800 ms to start the drag, then moved 100 px up and left, with 500 ms for the
        // page to give way to the home screen.
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + widget.getWidth() / 2f, at[1] + widget.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(launcher, down, MotionEvent.ACTION_MOVE, at[0] - 100, at[1] - 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The page has given way to the home screen, and the widget follows the finger.
        assertTrue(launcher.getDragController().isDragging());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
        assertFalse(launcher.isWidgetThumbnailViewShowing());
        // Dropping there is expected to write one Alarm widget row, which is awaited by count.
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] - 100, at[1] - 100);
        waitFor(() -> widgetRows() == 1);
        assertFalse(launcher.getDragController().isDragging());
        assertEquals(1, widgetRows());
    }

    /** The first shown view under the view whose item is the gadget, or null. */
    private static View gadgetCell(View view, int gadgetId) {
        if (view.getTag() instanceof GadgetInfo && ((GadgetInfo) view.getTag()).getGadgetId() == gadgetId && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = gadgetCell(((ViewGroup) view).getChildAt(i), gadgetId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoFrameDraggedFromTheWidgetsPageOfTheEditStripIsShownOnTheScreen() throws InterruptedException {
        // As in openWidgetsPreviewOfClock, activity checking is turned on before the launcher
        // starts.
        shadowOf(app).checkActivities(true);
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // A long press on an empty cell opens the edit strip; after 500 ms its widgets entry is
        // tapped.
        LauncherStartTest.longPressAnEmptyCell(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(launcher, titled(launcher.getEditingEntryView(), app.getString(R.string.editing_entry_widgets)));
        View root = launcher.getWindow().getDecorView();
        waitFor(() -> gadgetCell(root, GadgetFactory.ID_PHOTO_FRAME_2X2) != null);
        View frame = gadgetCell(root, GadgetFactory.ID_PHOTO_FRAME_2X2);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // If the frame's right edge lies past the window, e.g. x 900 plus width 400 against a 1080
        // px window, the row is swiped left and the position read again.
        if (at[0] + frame.getWidth() > root.getWidth()) {
            swipeRowLeft(launcher, frame);
            frame.getLocationInWindow(at);
        }

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + frame.getWidth() / 2f, at[1] + frame.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Moved to the window's horizontal middle, a third of the way down, and dropped there
        // after 500 ms.
        touch(launcher, down, MotionEvent.ACTION_MOVE, root.getWidth() / 2f, root.getHeight() / 3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(launcher, down, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 3f);
        // Searched under the workspace only, so the frame's thumbnail on the page does not count
        // as the placed gadget.
        waitFor(() -> gadgetCell(launcher.getWorkspace(), GadgetFactory.ID_PHOTO_FRAME_2X2) != null);
        assertTrue(gadgetCell(launcher.getWorkspace(), GadgetFactory.ID_PHOTO_FRAME_2X2) instanceof PhotoFrame);
    }

    /** The app widget rows of the Alarm widget, known by their provider. */
    private int widgetRows() {
        // Counts favorites rows of item type 4 whose provider is the flattened Alarm widget
        // component, com.example.clock/com.example.clock.AlarmWidget; try-with-resources closes
        // the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "itemType=? AND appWidgetProvider=?",
                new String[]{"4", new ComponentName(PKG, PKG + ".AlarmWidget").flattenToString()}, null)) {
            return rows.getCount();
        }
    }
}
