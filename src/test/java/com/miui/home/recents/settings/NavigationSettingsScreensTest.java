/*
 * Robolectric tests for the navigation settings screens and the gesture tutorial screen. Each
 * checks either what a choice writes to Settings.Global or how the screen responds. Most tests
 * build an activity, tap a choice through the shared click helper, and read the global value back
 * through the shared resolver field. The full-screen gesture test also starts a loaded launcher
 * with shadows taken from other test classes, and destroys the launchers in its finally block. The
 * tutorial tests choose the page to open through intent extras, and once through a saved-state
 * bundle.
 */
package com.miui.home.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettingsChangesTest;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.LauncherState;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.RecentsScreensTest;

import miuix.visual.check.VisualCheckGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsScreensTest {
    /**
     * Every test writes and reads Settings.Global through this one resolver; reads pass -1 as the
     * default so that a key that was never written fails an assertEquals against 0 or 1.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Idles the main looper, waits for the view's choice group to show a stored choice, clicks,
     * then idles again so the click's main-thread work has run before the caller asserts. The wait
     * runs at most 40 rounds of 50 ms, about two seconds. It is skipped when the parent is not a
     * VisualCheckGroup, and the click still happens if the group is unchecked when the bound runs
     * out.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        // The first idle runs the activity's posted setup before findViewById looks up the view.
        shadowOf(Looper.getMainLooper()).idle();
        View box = activity.findViewById(id);
        // The screens check the stored choice from a worker thread first; wait until they have.
        for (int i = 0; i < 40 && box.getParent() instanceof VisualCheckGroup
                && ((VisualCheckGroup) box.getParent()).getCheckedId() == View.NO_ID; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingVirtualKeysTurnsOffFullScreenGestures() throws InterruptedException {
        // Gestures start on (1), so reading 0 afterwards shows the click wrote the value rather
        // than the default being read.
        Settings.Global.putInt(resolver, "force_fsg_nav_bar", 1);
        Activity activity = Robolectric.buildActivity(NavigationBarTypeActivity.class).setup().get();
        click(activity, R.id.virtual_key);
        assertEquals(0, Settings.Global.getInt(resolver, "force_fsg_nav_bar", -1));
    }

    @Test
    @Config(shadows = {LauncherStartTest.NoTetheringShadow.class, RecentsScreensTest.NavigationBarShadow.class,
            LauncherSettingsChangesTest.DefaultHomeShadow.class})
    public void choosingFullScreenGesturesReachesTheRunningLauncher() throws Exception {
        // A running, loaded launcher is needed for the change to reach it; the shadows named above
        // stand in for tethering, the navigation bar and the default-home check.
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        try {
            Activity activity = Robolectric.buildActivity(NavigationTypeActivity.class).setup().get();
            click(activity, R.id.full_screen_gesture);
            // The first time, a dialog offers the gestures' tutorial; the user skips it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The global flag is read only after the dialog's neutral button is pressed and the
            // looper idled.
            assertEquals(1, Settings.Global.getInt(resolver, "force_fsg_nav_bar", -1));
            // The gesture strip is added to the screen on the gesture thread.
            BaseRecentsImpl recents = Application.getLauncherApplication().getRecentsImpl();
            // Polls until the strip view exists and is attached, since it is added on another
            // thread; the assertTrue below turns an expired wait into a clear failure.
            LauncherStartTest.waitFor(() -> recents.getNavStubView() != null
                    && recents.getNavStubView().isAttachedToWindow());
            assertTrue(recents.getNavStubView().isAttachedToWindow());
            // Its recents, opened by the system, leave the navigation bar see-through in gesture mode.
            RecentsScreensTest.connectSystemUi().onOverviewShown(false);
            // idleFor advances the main looper clock by one second, so delayed posts for entering
            // overview run before the state and colour checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(launcher.isInState(LauncherState.OVERVIEW));
            assertEquals(Color.TRANSPARENT, launcher.getWindow().getNavigationBarColor());
        } finally {
            // Runs even when an assertion fails, so no launcher carries into the next test.
            LauncherStartTest.destroyLaunchers();
        }
    }

    @Test
    public void choosingLeftStoresTheNavigationButtonPosition() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(NavigationPositionActivity.class).setup().get();
        click(activity, R.id.position_left);
        // Choosing left is expected to store 1 under nav_button_pos.
        assertEquals(1, Settings.Global.getInt(resolver, "nav_button_pos", -1));
    }

    @Test
    public void choosingHorizontalStoresTheRecentsLayoutStyle() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(TaskStackViewLayoutStyleActivity.class).setup().get();
        click(activity, R.id.horizontal_layout);
        // Choosing horizontal is expected to store 1 under task_stack_view_layout_style.
        assertEquals(1, Settings.Global.getInt(resolver, "task_stack_view_layout_style", -1));
    }

    @Test
    public void gestureTutorialOpensOnTheRequestedPage() {
        // The extra names the page to open on; with "TUTORIAL_BACK" the fragment is expected at
        // index 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureTutorialSettingActivity.class)
                .putExtra("WHICH_TUTORIAL", "TUTORIAL_BACK");
        GestureTutorialSettingActivity activity =
                Robolectric.buildActivity(GestureTutorialSettingActivity.class, intent).setup().get();
        GestureTutorialFragment fragment = (GestureTutorialFragment)
                activity.getFragmentManager().findFragmentById(R.id.gesture_tutorial_fragment_container);
        assertEquals(2, fragment.getCurrentIndex());
    }

    @Test
    public void gestureTutorialUpButtonInTheActionBarClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureTutorialSettingActivity.class)
                .putExtra("WHICH_TUTORIAL", "TUTORIAL_HOME");
        GestureTutorialSettingActivity activity =
                Robolectric.buildActivity(GestureTutorialSettingActivity.class, intent).setup().get();
        // The action bar's custom view serves as the up button, so a click on it should finish the
        // activity once the looper idles.
        activity.getActionBar().getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gestureTutorialNextButtonMovesOnAfterRestoringAnEarlierPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureTutorialSettingActivity.class)
                .putExtra("WHICH_TUTORIAL", "TUTORIAL_QUICK_SWITCH")
                .putExtra("HAS_FINISH_BUTTON_AT_LAST_PAGE", true);
        // Opened on the last page, then recreated (e.g. rotated) after the user went back one page.
        Bundle saved = new Bundle();
        // The saved index 1 overrides the page named by the extra. One tap on next should land on
        // index 2, and with the finish-button extra set, assertFalse on isFinishing checks that
        // the tap moved to a page instead of closing the screen.
        saved.putInt("TUTORIAL_INDEX", 1);
        GestureTutorialSettingActivity activity =
                Robolectric.buildActivity(GestureTutorialSettingActivity.class, intent).setup(saved).get();
        activity.findViewById(R.id.next_btn_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GestureTutorialFragment fragment = (GestureTutorialFragment)
                activity.getFragmentManager().findFragmentById(R.id.gesture_tutorial_fragment_container);
        assertFalse(activity.isFinishing());
        assertEquals(2, fragment.getCurrentIndex());
    }
}
