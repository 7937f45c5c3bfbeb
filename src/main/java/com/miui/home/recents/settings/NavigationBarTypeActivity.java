/*
 * A settings activity whose content is the navigation bar type preference fragment. onCreate
 * builds an argument array and a closure and hands them to SafeModeAspect.replaceActivityOnCreate.
 * When the closure runs, onCreate_aroundBody0 performs super.onCreate and the fragment
 * transaction, then reports back to the aspect. On a large fold screen, onResume fixes the action
 * bar's expand state and makes the bar non-resizable.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.home.common.StorageContextGetter;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.safemode.SafeModeAspect;

import miuix.appcompat.app.ActionBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NavigationBarTypeActivity extends PreferenceContainerActivity {
    /**
     * A static description of the onCreate execution, built once in the static initializer and
     * reused for each join point that onCreate makes.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("NavigationBarTypeActivity.java", NavigationBarTypeActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.recents.settings.NavigationBarTypeActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 23);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one from StorageContextGetter before the activity
        // uses it.
        super.attachBaseContext(StorageContextGetter.getContext(newBase));
    }

    /**
     * Static so the closure can call it. It reaches the superclass onCreate through
     * super$onCreate, because a static method cannot use super.
     */
    static final void onCreate_aroundBody0(NavigationBarTypeActivity activity, Bundle savedInstanceState,
            JoinPoint joinPoint) {
        try {
            try {
                activity.super$onCreate(savedInstanceState);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // The fragment replaces whatever currently fills android.R.id.content.
                fragmentTransaction.replace(android.R.id.content, new NavigationBarTypePreferenceFragment());
                fragmentTransaction.commit();
            } finally {
                // The finally block reports to the aspect whether the body completed or threw.
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            // rethrow$ lets any Throwable, checked ones included, leave unchanged without being
            // wrapped or declared.
            throw rethrow$(throwable);
        }
    }

    // the real body runs through the safe-mode aspect, which may replace it
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The array order here is the order the closure's run method casts back.
        Object[] args = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new NavigationBarTypeActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only large fold screens change the action bar; elsewhere it keeps its default style.
        if (Application.getInstance().isInFoldLargeScreen()) {
            updateActionBarStyle();
        }
    }

    private void updateActionBarStyle() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setExpandState(0);
            actionBar.setResizable(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception passes through
     * without a throws clause. The return type only lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private void super$onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
