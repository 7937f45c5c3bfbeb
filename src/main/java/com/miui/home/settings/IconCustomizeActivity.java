/*
 * Hosts the icon customization screen inside PreferenceContainerActivity. onCreate hands control
 * to SafeModeAspect through a closure, and the aspect runs onCreateAroundBody. That method calls
 * the real onCreate, applies the overlay theme, sets the title, records the page entry and
 * installs IconCustomizeFragment, then reports back to the aspect in a finally block. The base
 * context is swapped for the storage context, and the action bar style is reapplied on each
 * configuration change.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.common.StorageContextGetter;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.safemode.SafeModeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class IconCustomizeActivity extends PreferenceContainerActivity {
    /**
     * Static description of the onCreate execution. It is built once when the class loads and used
     * to create each join point.
     */
    private static JoinPoint.StaticPart sOnCreateStaticPart;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IconCustomizeActivity.java", IconCustomizeActivity.class);
        sOnCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.settings.IconCustomizeActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 31);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before anything else uses it, so resources come from the
        // StorageContextGetter context.
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    /**
     * The real onCreate body, reached only through the closure. The finally block tells the aspect
     * the method has ended even when the body throws, and the outer catch passes any throwable on
     * unchanged.
     */
    static final void onCreateAroundBody(IconCustomizeActivity activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        try {
            try {
                activity.superOnCreate(savedInstanceState);
                // The overlay style is forced onto the theme after the superclass onCreate and
                // before the fragment exists, so the fragment's views inflate with it.
                activity.getTheme().applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true);
                Intent intent = activity.getIntent();
                Bundle data = new Bundle();
                // Foldables get the icon size title; every other device gets the icon form title.
                if (!DeviceTypeUtils.isFoldDevice()) {
                    activity.setTitle(R.string.icon_form);
                } else {
                    activity.setTitle(R.string.icon_size);
                }
                activity.actionBarChanged();
                // The page entry is tracked with the miref extra as its source, or with other when
                // there is no intent.
                if (intent != null) {
                    String ref = intent.getStringExtra("miref");
                    AnalyticalDataCollector.trackEnterIconCustomizePage(ref);
                } else {
                    AnalyticalDataCollector.trackEnterIconCustomizePage("other");
                }

                // Replaces whatever is in the content view, and the arguments bundle is empty.
                // Allowing state loss avoids an exception when state is already saved, but the
                // transaction may then be lost.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new IconCustomizeFragment();
                fragment.setArguments(data);
                transaction.replace(android.R.id.content, fragment);
                transaction.commitAllowingStateLoss();
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // The body runs through SafeModeAspect, which wraps it in onCreateAroundBody.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object[] args = {this, savedInstanceState, Factory.makeJP(sOnCreateStaticPart, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new IconCustomizeActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Called from onCreate and after each configuration change, so the action bar style follows
     * theme or size changes.
     */
    public void actionBarChanged() {
        setActionBarStyle(getAppCompatActionBar(), true);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarChanged();
    }

    /**
     * Throws the given throwable as it is. The unchecked cast to T lets checked exceptions pass
     * without wrapping, and the RuntimeException return type lets callers write throw
     * rethrow(...). It never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lets the static body reach the superclass onCreate, since a static method cannot use super.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
