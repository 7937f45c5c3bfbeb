/*
 * Activity that shows DrawerBackgroundFragment in a themed window with a card-colored background.
 * onCreate does no setup itself: it packs the activity, the saved state and a join point into a
 * DrawerBackgroundActivity$AjcClosure1 and passes it to SafeModeAspect.replaceActivityOnCreate.
 * The setup is in onCreate_aroundBody0, which calls the base onCreate through super$onCreate and
 * always reports to onActivityMethodAfter when it ends. Resume and configuration changes apply the
 * navigation bar adaptation again; configuration changes also reset the action bar style and
 * window background.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.common.StorageContextGetter;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.safemode.SafeModeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DrawerBackgroundActivity extends PreferenceContainerActivity {
    /**
     * Static join point for onCreate, built once by the static initializer and reused each time
     * onCreate makes its join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("DrawerBackgroundActivity.java", DrawerBackgroundActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.launcher.allapps.settings.DrawerBackgroundActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 26);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for the one StorageContextGetter returns before the activity
        // attaches it.
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    // Original onCreate body, run by SafeModeAspect through DrawerBackgroundActivity$AjcClosure1
    static final void onCreate_aroundBody0(DrawerBackgroundActivity activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        try {
            try {
                // The base onCreate runs first; the theme overlay, window background, title and
                // fragment are applied after it.
                activity.super$onCreate(savedInstanceState);
                DeviceConfigs.adapterNavigationBarInTarget35(activity);
                // Passing true makes the overlay style overwrite attributes the theme already
                // defines.
                activity.getTheme().applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true);
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.card_fragment_color)));
                activity.setTitle(R.string.drawer_background);
                activity.actionBarChanged();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(android.R.id.content, new DrawerBackgroundFragment());
                // commitAllowingStateLoss commits even after state has been saved, so this
                // transaction may be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            } finally {
                // Runs whether the setup finished or threw.
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            // rethrow$ throws the caught Throwable unchanged, without wrapping it; its
            // RuntimeException return type only lets this line be written as a throw.
            throw rethrow$(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object[] args = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf().replaceActivityOnCreate(new DrawerBackgroundActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceConfigs.adapterNavigationBarInTarget35(this);
    }

    public void actionBarChanged() {
        setActionBarStyle(getAppCompatActionBar(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window background is rebuilt from the color resource so that the color is resolved
        // again for the new configuration, for example a day/night switch.
        actionBarChanged();
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.card_fragment_color)));
        DeviceConfigs.adapterNavigationBarInTarget35(this);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static onCreate_aroundBody0 a way to reach the superclass onCreate, which a static
     * method cannot call through super.
     */
    private void super$onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
