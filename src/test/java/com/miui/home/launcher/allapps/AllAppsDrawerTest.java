package com.miui.home.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.ShortcutIcon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app drawer of the running home screen. The drawer exists only in drawer mode (the launcher
 * defaults to desktop mode), so the device is set to default to drawer mode before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class AllAppsDrawerTest {
    private static final String CALCULATOR = "com.example.calculator";
    private static final String CAMERA = "com.example.camera";
    private Launcher mLauncher;

    @Before
    public void startInDrawerModeWithApps() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), "miui_home_drawer_default_enable", 1);
        LauncherStartTest.installLauncherApp(CALCULATOR, "Calculator");
        LauncherStartTest.installLauncherApp(CAMERA, "Camera");
        mLauncher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> mLauncher.getWorkspace().getScreenCount() > 0);
    }

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }


    /** Packages of the app icons shown in and below the given view. */
    private static List<String> shownApps(View view) {
        List<String> packages = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return packages;
        }
        if (view instanceof ShortcutIcon && view.getTag() instanceof AppInfo) {
            packages.add(((AppInfo) view.getTag()).getPackageName());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            packages.addAll(shownApps(((ViewGroup) view).getChildAt(i)));
        }
        return packages;
    }

    private View openDrawerList() throws InterruptedException {
        mLauncher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        View list = mLauncher.findViewById(R.id.category_list_container);
        LauncherStartTest.waitFor(() -> shownApps(list).contains(CAMERA));
        return list;
    }

    @Test
    public void openingTheDrawerShowsTheInstalledApps() throws InterruptedException {
        View list = openDrawerList();
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.apps_view).getVisibility());
        assertTrue(shownApps(list).containsAll(List.of(CALCULATOR, CAMERA)));
        // The search panel opens only on a tap on the search box; over the list it hides it.
        assertTrue(list.isShown());
    }

    @Test
    public void tappingAnAppInTheDrawerStartsIt() throws InterruptedException {
        View list = openDrawerList();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        findIcon(list, CALCULATOR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(CALCULATOR, CALCULATOR + ".Main"), started.getComponent());
    }

    @Test
    public void appInstalledWhileTheLauncherRunsJoinsTheDrawer() throws InterruptedException {
        View list = openDrawerList();
        LauncherStartTest.installLauncherApp("com.example.clock", "Clock");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.clock");
        LauncherStartTest.waitFor(() -> shownApps(list).contains("com.example.clock"));
        assertTrue(shownApps(list).contains("com.example.clock"));
    }

    @Test
    public void typingInTheSearchBoxNarrowsTheListToMatchingApps() throws InterruptedException {
        openDrawerList();
        EditText input = mLauncher.findViewById(R.id.search_bar_input);
        input.requestFocus();
        input.setText("camera");
        View results = mLauncher.findViewById(R.id.all_apps_search_container);
        LauncherStartTest.waitFor(() -> shownApps(results).contains(CAMERA));
        assertEquals(List.of(CAMERA), shownApps(results));
    }

    @Test
    public void backLeavesTheSearchFirstAndThenTheDrawer() throws InterruptedException {
        View list = openDrawerList();
        BaseAllAppsContainerView drawer = mLauncher.findViewById(R.id.apps_view);
        EditText input = mLauncher.findViewById(R.id.search_bar_input);
        input.requestFocus();
        input.setText("camera");
        LauncherStartTest.waitFor(() -> !list.isShown());

        mLauncher.onBackPressed();
        LauncherStartTest.waitFor(() -> !drawer.isSearchContainerShow());
        assertTrue(list.isShown());
        mLauncher.onBackPressed();
        LauncherStartTest.waitFor(() -> !mLauncher.isInState(LauncherState.ALL_APPS));
        assertFalse(mLauncher.isInState(LauncherState.ALL_APPS));
    }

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
