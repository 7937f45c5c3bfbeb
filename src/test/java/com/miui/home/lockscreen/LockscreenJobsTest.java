/*
 * Robolectric tests for the lockscreen's moving parts. A drag across the lock view finishes
 * LockscreenActivity and broadcasts UNLOCKED. The service opens the lockscreen after screen-off. A
 * start broadcast opens it too, and a boot broadcast starts the service when the lockscreen is
 * enabled. The helper screen reloads and closes, and the fullscreen host closes on UNLOCKED.
 * Opened lockscreens carry the real_start_lock_screen flag. LsReceiver.bootCompleted is static and
 * shared across tests, so it is reset after each one.
 */
package com.miui.home.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockscreenJobsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void resetBoot() {
        // Without this reset, a boot seen in one test would still count as seen in the next test.
        LsReceiver.bootCompleted = false;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, so each event is a single
        // fresh touch at the given point.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void lockscreenActivityUnlocksWhenTheBarIsDraggedAcross() {
        // The test sets the real_start_lock_screen extra explicitly, as the service and agent
        // tests below expect their started intents to carry it.
        Intent start = new Intent(mApp, LockscreenActivity.class).putExtra("real_start_lock_screen", true);
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class, start).setup().get();
        // The lock view is the first child of the content frame; it is laid out by hand because
        // Robolectric does not measure it to a screen size.
        View lockView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        lockView.layout(0, 0, (int) (400 * density), (int) (800 * density));
        // The bar height is 3 times 18 sp; at scaledDensity 1 that is 54 px. With density 1, y =
        // 800 - 81 = 719 px, which is 1.5 bar heights above the bottom.
        float barHeight = 18 * activity.getResources().getDisplayMetrics().scaledDensity * 3;
        float y = 800 * density - barHeight * 1.5f;

        // The finger goes down at 45 dp and moves to 345 dp, a 300 dp sweep across the 400 dp
        // width, on one row.
        lockView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 45 * density, y));
        lockView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 345 * density, y));
        lockView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 345 * density, y));

        assertTrue(activity.isFinishing());
        // Only the most recent broadcast is checked, so earlier broadcasts sent during the test do
        // not matter.
        assertEquals("com.miui.home.intent.action.UNLOCKED",
                shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void lockscreenServiceShowsTheLockscreenAfterTheScreenTurnsOff() {
        ServiceController<LockscreenService> service = Robolectric.buildService(LockscreenService.class).create();
        // The start command uses flags 0 and start id 1, so the service registers for screen
        // events before the broadcast is sent.
        service.startCommand(0, 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling 150 ms of clock runs any work the service delayed up to that long. The service is
        // destroyed only after that, so its receiver is still live while the work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        service.destroy();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("real_start_lock_screen", false));
    }

    @Test
    public void lockscreenAgentStartsTheLockscreenOnTheStartBroadcast() {
        // setPackage makes the broadcast explicit to this app, so a receiver declared in the
        // manifest receives it.
        mApp.sendBroadcast(new Intent("com.miui.mihome.intent.action.lockscreen.START").setPackage(mApp.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("real_start_lock_screen", false));
    }

    @Test
    public void lsReceiverStartsTheServiceAtBootWhenTheLockscreenIsOn() {
        // The setting must be on before the boot broadcast; the later settings test shows that
        // with it off, no service starts.
        LockscreenSettings.setEnabled(mApp, true);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mApp.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockscreenHelperManagerReloadsTheLockscreenAndCloses() {
        LockscreenHelperManager activity = Robolectric.buildActivity(LockscreenHelperManager.class).setup().get();

        // Loading goes through the LockscreenHelper singleton, so the state it checks outlives the
        // activity.
        assertTrue(LockscreenHelper.getInstance().isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenActivityOpensTheLockscreenAndClosesOnUnlock() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());

        // The UNLOCKED broadcast is the same one the lock view sends on a completed drag.
        activity.sendBroadcast(new Intent("com.miui.home.intent.action.UNLOCKED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
