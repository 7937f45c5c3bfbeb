/*
 * Robolectric test that opens the wallpaper detail screen for a resource with only a local id and
 * a title. It checks that the download button shows the download label and that the menu button
 * stays disabled.
 */
package com.android.thememanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.miui.home.R;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {

    @Test
    public void wallpaperNotYetDownloadedOffersTheDownload() {
        // What the browser's host screen installs before it opens a detail screen.
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        ResourceContext context = ResourceHelper.buildResourceContext(new ResourceContext(), new Intent(),
                RuntimeEnvironment.getApplication());
        config.setResourceContext(context);
        config.setController(new ResourceController(context));
        // Only the local id and title are set, so nothing marks the resource as downloaded; this
        // is the state the test expects to lead to the download offer.
        Resource wallpaper = new Resource();
        wallpaper.setLocalId("sea-1");
        wallpaper.setTitle("Blue sea");
        // The resource is handed to the detail screen as an extra under the key
        // REQUEST_EXTERNAL_RESOURCE.
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", wallpaper);
        WallpaperDetailActivity activity =
                Robolectric.buildActivity(WallpaperDetailActivity.class, view).setup().get();
        TextView download = activity.findViewById(R.id.downloadButton);
        // The label is compared with the app's own resource_download string rather than fixed
        // text.
        assertEquals(activity.getString(R.string.resource_download), download.getText().toString());
        // The menu button is expected to stay disabled while the resource isn't downloaded.
        assertFalse(activity.findViewById(R.id.menuButton).isEnabled());
    }
}
