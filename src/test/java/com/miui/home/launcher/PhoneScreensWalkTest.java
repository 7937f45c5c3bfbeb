/*
 * Drives a launcher in drawer mode through the screens reached from the home screen and checks
 * each one with assertUsable: the home screen, editing with its widget list and settings menu, the
 * default-screen preview, an icon's shortcut menu and the app drawer. Navigation goes through tap,
 * which sends real down and up events through the window and checks that the press reaches the
 * intended control, and through swipeUp, which drags a finger up the drag layer. Between steps the
 * main looper is advanced with idle, so checks see the layout after posted work has run. The check
 * walks the view tree recursively and collects every fault before failing once.
 */
package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherStartTest.longPress;
import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.titled;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.shortcuts.ShortcutMenuTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens within a few touches of the home screen on a phone of 360 by 740 dp, drawn with the
 * platform's graphics: each control shown is larger than 0 px and on the screen, and the touches
 * that lead on reach the control they are aimed at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi",
        shadows = {LauncherStartTest.NoTetheringShadow.class, ShortcutMenuTest.SystemLauncherAppsShadow.class})
public class PhoneScreensWalkTest {

    @After
    public void destroyLauncher() {
        // Runs after each test so a launcher left from one test does not carry into the next.
        LauncherStartTest.destroyLaunchers();
    }

    @Test
    public void eachScreenFromTheHomeScreenIsUsableByTouch() throws InterruptedException {
        // Drawer mode: the home screen, its editing and menus, and the drawer under a swipe up.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "miui_home_drawer_default_enable", 1);
        LauncherStartTest.installLauncherApp("com.example.camera", "Camera");
        // With this set, Robolectric makes a start of an activity that no installed app resolves
        // fail, so the final tap's launch must resolve to the app installed above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        ContentValues camera = new ContentValues();
        camera.put("title", "Camera");
        camera.put("intent", "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.example.camera/.Main;end");
        camera.put("itemType", 0);
        LauncherStartTest.putOnFirstScreen(launcher, camera, 0, 0);
        // The row written above only appears once the model reloads from the database.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> !launcher.isWorkspaceLoading() && shown(launcher, "Camera") != null);
        assertUsable(launcher.getWindow().getDecorView());

        LauncherStartTest.longPressAnEmptyCell(launcher);
        assertTrue(launcher.isInEditing());
        // Advances the main looper a second before checking, so posted work and timed steps of the
        // transition have run.
        idle(1000);
        assertUsable(launcher.getEditingEntryView());
        tap(titled(launcher.getEditingEntryView(), launcher.getString(R.string.editing_entry_widgets)));
        waitFor(launcher::isWidgetThumbnailViewShowing);
        assertTrue(launcher.isWidgetThumbnailViewShowing());
        idle(1000);
        assertUsable(launcher.getWindow().getDecorView());
        // Back leaves the widget list, so the editing entry view is in front again for the next
        // tap.
        launcher.onBackPressed();
        idle(1000);

        tap(titled(launcher.getEditingEntryView(), launcher.getString(R.string.editing_entry_settings)));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        idle(1000);
        assertUsable(menu.getWindow().getDecorView());
        tap(titled(menu.getWindow().getDecorView(), launcher.getString(R.string.default_screen_preview_title)));
        View defaultScreen = launcher.findViewById(R.id.default_screen_preview);
        waitFor(defaultScreen::isShown);
        idle(1000);
        assertUsable(defaultScreen);
        LauncherStartTest.pressHome(launcher);
        // Leaving through home must close both editing and the preview before the icon can be
        // long-pressed.
        waitFor(() -> !launcher.isInEditing() && !defaultScreen.isShown() && shown(launcher, "Camera") != null);

        // The long press is aimed at the centre of the Camera icon that is shown on the home
        // screen.
        float[] at = LauncherStartTest.centre(shown(launcher, "Camera"));
        longPress(launcher, at[0], at[1]);
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        assertTrue(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        idle(1000);
        assertUsable(launcher.getShortcutMenuLayer());
        launcher.onBackPressed();
        idle(1000);

        swipeUp(launcher);
        waitFor(() -> launcher.isInState(LauncherState.ALL_APPS));
        assertTrue(launcher.isInState(LauncherState.ALL_APPS));
        idle(1000);
        assertUsable(launcher.findViewById(R.id.apps_view));
        tap(titled(launcher.findViewById(R.id.apps_view), "Camera"));
        // Tapping the drawer's icon must start the app that owns it, which shows the press landed
        // on the icon.
        assertEquals("com.example.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    private static void idle(long ms) {
        // Runs every task that falls due on the main looper within the given milliseconds of
        // simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void swipeUp(Launcher launcher) {
        // The finger stays on the horizontal middle of the drag layer; only its vertical position
        // changes.
        float x = launcher.getDragLayer().getWidth() / 2f;
        float height = launcher.getDragLayer().getHeight();
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, height * 0.7f);
        // Ten moves of 5% each take the finger from 70% to 20% of the height; for a height of 2000
        // px it goes down at 1400, then 1300, 1200 and so on to 400, with 16 ms between moves, and
        // lifts at 400.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(launcher, down, MotionEvent.ACTION_MOVE, x, height * (0.7f - 0.05f * i));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x, height * 0.2f);
        idle(1000);
    }

    /**
     * Each control (a view with a click listener, or a text) shown under the root is larger than 0 px and lies
     * on the screen; in a scrolling list, which brings it on the screen, it need only have a size.
     */
    private static void assertUsable(View root) {
        // The screen bound is the root view's own rectangle at its screen position, so a control
        // is judged against the window that holds it, such as a dialog's window.
        int[] origin = new int[2];
        root.getRootView().getLocationOnScreen(origin);
        View screen = root.getRootView();
        // Faults are gathered rather than asserted one at a time, so a single run reports every
        // bad control.
        java.util.List<String> faults = new java.util.ArrayList<>();
        check(root, new Rect(origin[0], origin[1], origin[0] + screen.getWidth(), origin[1] + screen.getHeight()), faults);
        if (!faults.isEmpty()) {
            fail(String.join("\n", faults));
        }
    }

    private static void check(View view, Rect bounds, java.util.List<String> faults) {
        // A hidden or fully transparent view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        Rect at = onScreen(view);
        // A control is a view with a click listener whose children are not all gone, or a TextView
        // with non-empty text.
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if ((view.hasOnClickListeners() && !emptied(view)) || text) {
            // The size check comes first; an empty rectangle is reported as 0 px and not also as
            // off the screen.
            if (at.isEmpty()) {
                faults.add(describe(view) + " is 0 px: " + at.toShortString());
            } else if (bounds != null && !bounds.contains(at)) {
                // Rect.contains needs the whole control inside the bound, so a view cut by the
                // screen edge counts as off the screen.
                faults.add(describe(view) + " lies off the screen: " + at.toShortString() + " outside " + bounds.toShortString());
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view instanceof RecyclerView;
            // Under a scrolling container the bound becomes null, and it stays null for all deeper
            // descendants, so their controls are checked only for size.
            Rect inner = scrolls ? null : bounds;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), inner, faults);
            }
        }
    }

    /** Whether the code has hidden all that the view holds (a holder of a button that is not offered). */
    private static boolean emptied(View view) {
        // A view that is not a group, or a group with no children, is never counted as emptied.
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            return false;
        }
        // Returns true only when every child is GONE; for example a clickable holder of two gone
        // buttons is not reported, while one child that is merely INVISIBLE keeps it counted.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String describe(View view) {
        // Builds a name such as TextView #title "Camera" from the class, the resource entry name
        // of the id if it has one, and the text of a TextView.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    /**
     * A finger's tap at the middle of the view: the press must reach the view (or the clickable
     * control that holds it) through the window's touch targets, not a view lying over it.
     */
    private static void tap(View view) {
        assertNotNull(view);
        View control = view;
        // Climbs to the nearest clickable ancestor, since that ancestor takes the press; if none
        // is clickable the climb stops at the top view.
        while (!control.isClickable() && control.getParent() instanceof View) {
            control = (View) control.getParent();
        }
        Rect at = onScreen(view);
        int[] origin = new int[2];
        View window = view.getRootView();
        window.getLocationOnScreen(origin);
        // Events go to the root view, so the screen centre is shifted by the root's screen origin;
        // a view at (100,300)-(300,400) in a window at (0,0) is pressed at x 200, y 350.
        float x = at.exactCenterX() - origin[0];
        float y = at.exactCenterY() - origin[1];
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The check runs between down and up, while the ViewGroups along the path still record
        // which child took the down event.
        assertTrue(describe(view) + " is not reached by a touch at its middle", reached(window, control));
        idle(50);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the tasks the up event posted, such as the click, before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the press that the window holds goes down its chain of touch targets to the control. */
    private static boolean reached(View from, View control) {
        View view = from;
        // Follows the first touch target of each ViewGroup from the window downwards; a
        // single-finger press has one target per level.
        while (view instanceof ViewGroup) {
            if (view == control) {
                return true;
            }
            Object target = ReflectionHelpers.getField(view, "mFirstTouchTarget");
            // A group with no touch target kept the press itself or passed it to no child, so the
            // control is not reached.
            if (target == null) {
                return false;
            }
            view = ReflectionHelpers.getField(target, "child");
        }
        // The walk ends on a plain view, which counts only if it is the control itself.
        return view == control;
    }
}
