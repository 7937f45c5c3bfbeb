package com.miui.home.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
        install(CALCULATOR, "Calculator");
        install(CAMERA, "Camera");
        mLauncher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> mLauncher.getWorkspace().getScreenCount() > 0);
    }

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    private static void install(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.applicationInfo.uid = Process.myUid();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = activity.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(context.getPackageManager()).installPackage(info);
        Object internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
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
        install("com.example.clock", "Clock");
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
