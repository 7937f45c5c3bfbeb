/*
 * Acts as the app store against the download-state provider. It inserts a row with package,
 * server, status and progress, then checks that the progress manager tracks that package. It then
 * deletes the row and checks that the key is gone. Calls go through the provider's binder with an
 * AttributionSource naming the store package.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.os.Process;

import com.miui.home.launcher.progress.ProgressManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherDownloadStateProviderTest {

    @Test
    public void marketDownloadProgressIsFollowedUntilTheMarketRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager now reports the store package for this process's uid, the uid the
        // AttributionSource carries.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.xiaomi.market");
        // Robolectric's resolver skips the provider binder; the app store's calls arrive through
        // it with the store as the calling package.
        ContentProviderClient client = app.getContentResolver()
                .acquireContentProviderClient(LauncherDownloadStateProvider.CONTENT_URI);
        // getLocalContentProvider works because the provider runs in this process. Its
        // IContentProvider takes the AttributionSource on each call.
        IContentProvider binder = client.getLocalContentProvider().getIContentProvider();
        AttributionSource market = new AttributionSource.Builder(Process.myUid()).setPackageName("com.xiaomi.market").build();
        ContentValues values = new ContentValues();
        values.put("package_name", "com.example.game");
        values.put("server", "com.xiaomi.market");
        values.put("status", "downloading");
        values.put("progress", 40);
        // The insert goes through the binder with the store's AttributionSource, so the provider
        // sees the store as the calling package.
        binder.insert(market, LauncherDownloadStateProvider.CONTENT_URI, values, null);
        assertTrue(ProgressManager.getManager(app).getAllAppProgressKeys().contains("com.example.game"));

        // The delete passes no selection string and the package as its only argument, so the
        // provider alone decides how that argument picks the row.
        binder.delete(market, LauncherDownloadStateProvider.CONTENT_URI, android.content.ContentResolver.createSqlQueryBundle(null, new String[] {"com.example.game"}));
        assertFalse(ProgressManager.getManager(app).getAllAppProgressKeys().contains("com.example.game"));
        client.close();
    }
}
