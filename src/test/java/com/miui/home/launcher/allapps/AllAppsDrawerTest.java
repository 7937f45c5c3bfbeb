/*
 * Drives the launcher's app drawer through real touches, taps, back presses, search text and
 * package callbacks, and checks what the drawer, the home search bar and the group settings
 * screens show or start. Before each test the drawer settings singleton is replaced, drawer mode
 * is switched on, two apps are installed and the launcher is started; afterwards every launcher is
 * destroyed. Tests reach the drawer through openDrawerList, which only returns once the camera
 * icon is visible. shownApps and findIcon walk the view tree to find app icons by the package in
 * their AppInfo tag. Activity starts are checked by clearing the application's started-activity
 * queue just before the action and reading the next entry after it.
 */
package com.miui.home.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.category.AppCategoryAddActivity;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.allapps.settings.AppGroupActivity;
import com.miui.home.settings.LauncherGestureController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app drawer of the running home screen. The drawer exists only in drawer mode (the launcher
 * defaults to desktop mode), so the device is set to default to drawer mode before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, com.miui.home.launcher.HomeScreenInteractionsTest.ResolvingLauncherAppsShadow.class})
public class AllAppsDrawerTest {
    // Installed before the launcher starts, so the first load already holds it.
    private static final String CALCULATOR = "com.miui.calculator";
    // The app that openDrawerList waits for, so once it shows, the drawer has bound the installed
    // apps.
    private static final String CAMERA = "com.example.camera";
    // A fresh launcher per test, set in the @Before method and torn down in the @After method.
    private Launcher mLauncher;

    // Order matters: the settings singleton is reset before the launcher can read it, and the
    // drawer setting and both apps are in place before startLauncher, so the first load sees all
    // of them.
    @Before
    public void startInDrawerModeWithApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The drawer settings live as long as the process: an earlier test's would hold that test's
        // preferences (e.g. app groups switched off).
        ReflectionHelpers.setStaticField(Class.forName(AllAppsSettingHelper.class.getName() + "$Holder"),
                "sInstance", ReflectionHelpers.callConstructor(AllAppsSettingHelper.class));
        // The value 1 turns drawer mode on; it is read at start, so writing it later would leave
        // the launcher in desktop mode.
        Settings.Global.putInt(context.getContentResolver(), "miui_home_drawer_default_enable", 1);
        LauncherStartTest.installLauncherApp(CALCULATOR, "Calculator");
        LauncherStartTest.installLauncherApp(CAMERA, "Camera");
        mLauncher = LauncherStartTest.startLauncher();
        // Returns only once at least one home screen page exists, so each test begins on a loaded
        // workspace.
        LauncherStartTest.waitFor(() -> mLauncher.getWorkspace().getScreenCount() > 0);
    }

    @After
    public void destroyLauncher() {
        // Without this, a launcher from one test would still be alive when the next test starts
        // its own.
        LauncherStartTest.destroyLaunchers();
    }


    /** Packages of the app icons shown in and below the given view. */
    private static List<String> shownApps(View view) {
        // Depth-first, in child order; duplicates are kept, so an app shown twice is listed twice.
        List<String> packages = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree: a visible container holding one
        // visible and one INVISIBLE icon yields a single package.
        if (view.getVisibility() != View.VISIBLE) {
            return packages;
        }
        // Only ShortcutIcon views tagged with an AppInfo count; other views are only walked
        // through.
        if (view instanceof ShortcutIcon && view.getTag() instanceof AppInfo) {
            packages.add(((AppInfo) view.getTag()).getPackageName());
        }
        // The instanceof check sits in the loop condition, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            packages.addAll(shownApps(((ViewGroup) view).getChildAt(i)));
        }
        return packages;
    }

    // Switches to the ALL_APPS state and returns the category list container once the camera icon
    // is visible in it.
    private View openDrawerList() throws InterruptedException {
        mLauncher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        View list = mLauncher.findViewById(R.id.category_list_container);
        LauncherStartTest.waitFor(() -> shownApps(list).contains(CAMERA));
        return list;
    }

    @Test
    public void openingTheDrawerShowsTheInstalledApps() throws InterruptedException {
        View list = openDrawerList();
        // The drawer's root view must be on screen, not just its list.
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.apps_view).getVisibility());
        assertTrue(shownApps(list).containsAll(List.of(CALCULATOR, CAMERA)));
        // The calculator is a known tool: the drawer files it under the built-in tools category.
        assertNotNull(LauncherStartTest.titled(mLauncher.findViewById(R.id.apps_view), mLauncher.getString(R.string.all_app_category_tools)));
        // The search panel opens only on a tap on the search box; over the list it hides it.
        assertTrue(list.isShown());
        // Each app shows its picture, loaded as on the home screen.
        android.widget.ImageView picture = findIcon(list, CAMERA).findViewById(R.id.icon_icon);
        // The icon picture is filled in later than the icon view, so the test waits before
        // checking it.
        LauncherStartTest.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    /** A finger drawn vertically across the middle of the launcher's window, from one height to another. */
    private void swipe(float fromY, float toY) {
        // Every event uses the horizontal middle and one shared down time, so they form a single
        // gesture.
        float x = mLauncher.getDragLayer().getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        LauncherStartTest.touch(mLauncher, down, MotionEvent.ACTION_DOWN, x, fromY);
        // Ten moves 16 ms apart: from 700 to 200 each step goes 50 further (650, 600, … 200),
        // about 160 ms of finger travel.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            LauncherStartTest.touch(mLauncher, down, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10);
        }
        LauncherStartTest.touch(mLauncher, down, MotionEvent.ACTION_UP, x, toY);
        // Runs the work posted by the release, such as the state change the gesture starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingUpOnTheHomeScreenOpensTheDrawer() throws InterruptedException {
        // The swipe is only made once workspace loading is over, so it lands on a loaded home
        // screen.
        LauncherStartTest.waitFor(() -> !mLauncher.isWorkspaceLoading());
        int height = mLauncher.getDragLayer().getHeight();
        // From 70% down the window up to 20%: an upward swipe.
        swipe(height * 0.7f, height * 0.2f);
        LauncherStartTest.waitFor(() -> mLauncher.isInState(LauncherState.ALL_APPS));
        assertTrue(mLauncher.findViewById(R.id.apps_view).isShown());
        // The home screen's page indicator goes with the workspace, not over the drawer's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, mLauncher.getLauncherIndicator().getAlpha(), 0.01f);
    }

    @Test
    public void pullingDownOnTheHomeScreenOpensTheSearch() throws InterruptedException {
        LauncherStartTest.waitFor(() -> !mLauncher.isWorkspaceLoading());
        // The pull-down gesture is set to search, as the gesture settings screen stores it.
        LauncherGestureController.putSystemString(mLauncher, "launcher_pulldown_gesture", "pull_down_global_search");
        // Runs any main-thread work queued by the settings write before the gesture is made.
        shadowOf(Looper.getMainLooper()).idle();
        // Emptied so the next started activity read below can only come from the swipe.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int height = mLauncher.getDragLayer().getHeight();
        // From 30% down to 60%: a downward pull.
        swipe(height * 0.3f, height * 0.6f);
        // Null if nothing was started, which fails the test in the following line with a
        // NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, started.getAction());
    }

    @Test
    public void tappingTheHomeSearchBarStartsTheSearch() throws InterruptedException {
        LauncherStartTest.waitFor(() -> !mLauncher.isWorkspaceLoading());
        // The system's global search app, which the bar opens.
        LauncherStartTest.installLauncherApp("com.android.quicksearchbox", "Search");
        View bar = mLauncher.getSearchBar().getDesktopLayout();
        assertTrue(bar.isShown());
        // A delta of 0 demands the bar container be fully opaque, not merely fading in.
        assertEquals(1f, mLauncher.getSearchBarContainer().getAlpha(), 0f);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LauncherStartTest.tap(mLauncher, bar);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, started.getAction());
    }

    @Test
    public void aCategoryMadeFromTheGroupSettingsShowsThereAtOnceAndInTheDrawer() throws InterruptedException {
        // The drawer is opened first so it is already showing when the new category is made.
        openDrawerList();
        // The extra marks the group screen as opened from the drawer settings.
        AppGroupActivity groups = Robolectric.buildActivity(AppGroupActivity.class,
                new Intent(mLauncher, AppGroupActivity.class).putExtra("is_drawer_setting", true)).setup().get();
        View groupList = groups.findViewById(R.id.rv_app_group);
        String create = groups.getString(R.string.create_category);
        // The group list fills in after setup, so the test waits for its create entry.
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(groupList, create) != null);
        LauncherStartTest.tap(groups, LauncherStartTest.titled(groupList, create));
        // The intent the group screen started is used as is to build the add screen, so that
        // screen gets exactly the extras the group screen sent.
        Intent request = shadowOf(groups).getNextStartedActivity();
        AppCategoryAddActivity add = Robolectric.buildActivity(AppCategoryAddActivity.class, request).setup().get();
        View apps = add.findViewById(R.id.apps_list_view);
        // The label is read from LauncherApps so it matches the title the add screen shows for the
        // camera.
        String camera = RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class)
                .getActivityList(CAMERA, Process.myUserHandle()).get(0).getLabel().toString();
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(apps, camera) != null);
        ((EditText) add.findViewById(R.id.edit_category_text)).setText("Pictures");
        ((View) LauncherStartTest.titled(apps, camera).getParent().getParent()).performClick();
        // Confirms the new category named in the edit text, holding the selected camera.
        add.findViewById(R.id.btn_ok).performClick();
        // Hands the add screen's result code back to the group screen as if the add screen had
        // returned, with no data intent.
        shadowOf(groups).receiveResult(request, shadowOf(add).getResultCode(), null);

        View drawer = mLauncher.findViewById(R.id.apps_view);
        // The drawer and the group list pick up the new category on their own, so each is waited
        // for.
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(drawer, "Pictures") != null);
        assertNotNull(LauncherStartTest.titled(drawer, "Pictures"));
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(groupList, "Pictures") != null);
        assertNotNull(LauncherStartTest.titled(groupList, "Pictures"));
        // Tapping the switch twice must hide the group list and then show it again.
        View groupSwitch = groups.findViewById(R.id.switch_app_group);
        LauncherStartTest.tap(groups, groupSwitch);
        assertFalse(groupList.isShown());
        LauncherStartTest.tap(groups, groupSwitch);
        assertTrue(groupList.isShown());
    }

    @Test
    public void tappingAnAppInTheDrawerStartsIt() throws InterruptedException {
        View list = openDrawerList();
        // Emptied so the next started activity read below comes only from this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LauncherStartTest.tap(mLauncher, findIcon(list, CALCULATOR));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launch must name the package's .Main activity, as installed for the test.
        assertEquals(new ComponentName(CALCULATOR, CALCULATOR + ".Main"), started.getComponent());
    }

    /** Opens the drawer and types "camera" in its search box; answers the results once the camera shows. */
    private View searchTheDrawerForTheCamera() throws InterruptedException {
        openDrawerList();
        EditText input = mLauncher.findViewById(R.id.search_bar_input);
        input.requestFocus();
        input.setText("camera");
        View results = mLauncher.findViewById(R.id.all_apps_search_container);
        LauncherStartTest.waitFor(() -> shownApps(results).contains(CAMERA));
        return results;
    }

    @Test
    public void tappingASearchResultStartsIt() throws InterruptedException {
        // Starts from the search results, not the category list.
        View results = searchTheDrawerForTheCamera();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LauncherStartTest.tap(mLauncher, findIcon(results, CAMERA));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(CAMERA, CAMERA + ".Main"), started.getComponent());
    }

    @Test
    public void appInstalledWhileTheLauncherRunsJoinsTheDrawer() throws InterruptedException {
        View list = openDrawerList();
        // Installed while the drawer is open; it is not shown at first.
        LauncherStartTest.installLauncherApp("com.example.clock", "Clock");
        Context context = RuntimeEnvironment.getApplication();
        // Delivers the package-added callback to the launcher's LauncherApps callbacks, the only
        // signal this test gives the running launcher.
        shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.clock");
        LauncherStartTest.waitFor(() -> shownApps(list).contains("com.example.clock"));
        assertTrue(shownApps(list).contains("com.example.clock"));
    }

    @Test
    public void threeAppsInstalledTodayAllJoinTheDrawer() throws InterruptedException {
        View list = openDrawerList();
        Context context = RuntimeEnvironment.getApplication();
        List<String> fresh = List.of("com.example.clock", "com.example.notes", "com.example.music");
        for (String pkg : fresh) {
            // The label is the package's last part: "com.example.clock" becomes "clock".
            LauncherStartTest.installLauncherApp(pkg, pkg.substring("com.example.".length()));
            // Installed just now and never opened: the drawer counts it as newly installed.
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).firstInstallTime = System.currentTimeMillis();
            // One callback per package, so three additions arrive one after another.
            shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageAdded(pkg);
        }
        // Passes only once all three show, whatever order they arrived in.
        LauncherStartTest.waitFor(() -> shownApps(list).containsAll(fresh));
        assertTrue(shownApps(list).containsAll(fresh));
    }

    @Test
    public void typingInTheSearchBoxNarrowsTheListToMatchingApps() throws InterruptedException {
        View results = searchTheDrawerForTheCamera();
        // List equality: the camera must be the only icon shown, and shown once.
        assertEquals(List.of(CAMERA), shownApps(results));
        // The results fade in, even when the text comes as the box takes the focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, mLauncher.findViewById(R.id.all_apps_search_fragment_container).getAlpha(), 0.01f);
    }

    @Test
    public void backLeavesTheSearchFirstAndThenTheDrawer() throws InterruptedException {
        View list = openDrawerList();
        BaseAllAppsContainerView drawer = mLauncher.findViewById(R.id.apps_view);
        EditText input = mLauncher.findViewById(R.id.search_bar_input);
        input.requestFocus();
        input.setText("camera");
        // The category list hiding shows that the search results have taken its place.
        LauncherStartTest.waitFor(() -> !list.isShown());

        // The first back must close only the search and bring the category list back.
        mLauncher.onBackPressed();
        LauncherStartTest.waitFor(() -> !drawer.isSearchContainerShow());
        assertTrue(list.isShown());
        // The second back leaves the drawer state altogether.
        mLauncher.onBackPressed();
        LauncherStartTest.waitFor(() -> !mLauncher.isInState(LauncherState.ALL_APPS));
        assertFalse(mLauncher.isInState(LauncherState.ALL_APPS));
    }

    // Depth-first, returning the first ShortcutIcon whose AppInfo has the package, or null; unlike
    // shownApps it does not skip hidden views.
    private static View findIcon(View view, String pkg) {
        if (view instanceof ShortcutIcon && view.getTag() instanceof AppInfo
                && pkg.equals(((AppInfo) view.getTag()).getPackageName())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findIcon(((ViewGroup) view).getChildAt(i), pkg);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
