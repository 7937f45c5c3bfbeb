/*
 * Robolectric tests for two theme-manager screens. In the first, the first preference of the
 * wallpaper settings screen must start the live-wallpaper picker activity. In the second, the
 * theme search screen is launched by a search intent that carries a resource context, and it must
 * leave a ThemeResourceController as the shared controller's importer.
 */
package com.android.thememanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.thememanager.importing.ThemeResourceController;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Test
    public void liveWallpaperEntryOpensTheInstalledPicker() {
        ComponentName picker = new ComponentName("com.android.wallpaper.livepicker",
                "com.android.wallpaper.livepicker.LiveWallpaperActivity");
        // The picker is registered with the shadow package manager so that it counts as an
        // installed activity when the settings screen resolves it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        // As LockerSettingPreferenceActivity opens it.
        WallpaperSettings activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        assertEquals("live_wallpaper", activity.getPreferenceScreen().getPreference(0).getKey());
        // Clicks position 0, which is the preference whose key was just checked; the view and id
        // arguments are null and 0.
        activity.getPreferenceScreen().onItemClick(null, null, 0, 0);
        // The next started activity must target exactly the registered picker component.
        assertEquals(picker, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void themeSearchImportsFoundFilesAsThemes() {
        // The config is a process-wide singleton. The application context, resource context and
        // controller are set on it before the search screen starts, and the assertion reads the
        // controller back from this same instance.
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        ResourceContext context = ResourceHelper.buildResourceContext(new ResourceContext(), new Intent(),
                RuntimeEnvironment.getApplication());
        config.setResourceContext(context);
        config.setController(new ResourceController(context));
        // What the search dialog sends after ResourceActivity.onSearchRequested.
        Bundle appData = new Bundle();
        // The context is passed under the key that the search screen looks up in the APP_DATA
        // bundle.
        appData.putSerializable("REQUEST_RES_CONTEXT", context);
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dark")
                .putExtra(SearchManager.APP_DATA, appData);
        Robolectric.buildActivity(ThemeSearchListActivity.class, search).setup();
        // Passes only if starting the search screen set a ThemeResourceController as the
        // controller's importer.
        assertTrue(config.getController().getResourceImporter() instanceof ThemeResourceController);
    }
}
