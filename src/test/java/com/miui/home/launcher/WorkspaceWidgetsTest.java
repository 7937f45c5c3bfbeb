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
import android.view.View;
import android.widget.RemoteViews;

import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;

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
        View[] found = new View[1];
        LauncherStartTest.waitFor(() -> {
            CellLayout screen = launcher.getWorkspace().getCellLayout(0);
            for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
                if (match.test(screen.getChildAt(i))) {
                    found[0] = screen.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void boundAppWidgetOfTheDatabaseIsShownWithItsProvider() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
        provider.initialLayout = R.layout.appwidget_not_ready;
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        shadowOf(manager).addInstalledProvider(provider);
        shadowOf(manager).bindAppWidgetId(42, provider.provider);
        ContentValues values = new ContentValues();
        values.put("itemType", 4);
        values.put("appWidgetId", 42);

        View shown = reloadAndFind(launcher, values, v -> v instanceof LauncherWidgetView);
        assertNotNull(shown);
        AppWidgetHostView host = ((LauncherWidgetView) shown).getHostView();
        assertTrue(host instanceof LauncherAppWidgetHostView);
        assertEquals(provider.provider, host.getAppWidgetInfo().provider);
        // The provider's remote views, as the system hands them to the host, show in the launcher's widget.
        host.updateAppWidget(new RemoteViews(launcher.getPackageName(), provider.initialLayout));
        assertNotNull(host.findViewById(R.id.progressbar));
    }

    @Test
    public void mamlWidgetOfTheDatabaseWithoutItsResourceIsShownAsPendingMamlView() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        ContentValues values = new ContentValues();
        values.put("itemType", 19);
        values.put("appWidgetId", 7);
        values.put("title", "Clock");
        values.put("product_id", "clock_2x2");

        View shown = reloadAndFind(launcher, values, v -> v instanceof MaMlWidgetView);
        assertNotNull(shown);
        assertEquals("clock_2x2", ((MaMlWidgetInfo) shown.getTag()).productId);
        // No resource of the product is on the device: its host view is the pending (download) one.
        assertTrue(((MaMlWidgetView) shown).getHostView() instanceof MaMlPendingHostView);
    }
}
