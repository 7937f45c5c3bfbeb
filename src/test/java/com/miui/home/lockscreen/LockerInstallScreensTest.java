/*
 * Robolectric tests for two installer screens, each built through its whole lifecycle with setup()
 * and checked through shadows. InstallActivity, with no locker package bundled, finishes without
 * starting any activity. InformDownloadMiHomeActivity first shows a dialog titled with the
 * download string. Confirming that dialog queues a DownloadManager request whose address uses the
 * https scheme.
 */
package com.miui.home.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.lockdevice.InstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class LockerInstallScreensTest {

    @Test
    public void installActivityStartsNoInstallerWhenTheLockerApkIsNotBundled() {
        // setup() runs create, start and resume, so the activity has already decided whether to
        // start an installer before the checks run.
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        // getNextStartedActivity consumes the recorded start; null here means nothing was launched
        // at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void informDownloadMiHomeAsksBeforeDownloading() {
        Robolectric.buildActivity(InformDownloadMiHomeActivity.class).setup();
        // getLatestAlertDialog returns the last dialog built in this test, so it is the one the
        // activity showed during setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.miui.home.R.string.locker_download_mihome_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void informDownloadMiHomeFetchesThePackageOverHttps() throws InterruptedException {
        Robolectric.buildActivity(InformDownloadMiHomeActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, and idling runs them before the
        // download manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // The request may be enqueued off the main thread, so the test polls until the shadow
        // download manager holds at least one request.
        LauncherStartTest.waitFor(() -> downloads.getRequestCount() > 0);

        assertEquals("https", shadowOf(downloads.getRequest(0)).getUri().getScheme());
    }
}
