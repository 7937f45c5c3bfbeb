/*
 * Hosts the search bar settings screen. onCreate hands its body to SafeModeAspect as an AspectJ
 * around closure, and the closure calls onCreate_aroundBody0, which runs the setup steps in a
 * fixed order and then notifies the aspect. Setup applies the preference overlay theme, sets the
 * title, passes the action bar to setActionBarStyle, and places a SearchSettingsPreferenceFragment
 * in the content view. Each configuration change passes the action bar to setActionBarStyle again.
 */
package com.miui.home.settings;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.safemode.SafeModeAspect;

import miuix.appcompat.app.ActionBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SearchSettingsActivity extends PreferenceContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The closure captures this activity, the bundle and a join point built from
        // onCreateJoinPoint. The setup work runs through the closure's run method, which
        // SafeModeAspect.replaceActivityOnCreate receives, and not directly from this method.
        SafeModeAspect.aspectOf().replaceActivityOnCreate(new SearchSettingsActivityOnCreateClosure(new Object[]{this, savedInstanceState, Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Public, so other code can reapply the action bar style. Does nothing when
     * getAppCompatActionBar returns null.
     */
    public void actionBarChanged() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }

        setActionBarStyle(actionBar, true);
    }

    private void applyTheme() {
        // Passing true as the force flag lets the overlay style replace attributes the activity
        // theme already set. It runs after super.onCreate and before the fragment is added, so the
        // fragment's views are inflated with the overlay.
        getTheme().applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true);
    }

    private void setupTitle() {
        setTitle(R.string.search_settings_title);
    }

    private void showSearchSettingsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This runs on every onCreate, including after recreation, so a fragment the manager
        // restored into the content view is swapped for a fresh one.
        transaction.replace(android.R.id.content, new SearchSettingsPreferenceFragment());
        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarChanged();
    }
    static {
        // onCreate passes onCreateJoinPoint to Factory.makeJP, so the static part must be built
        // before any instance is created.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchSettingsActivity.java", SearchSettingsActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.miui.home.settings.SearchSettingsActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 20);
    }

    /**
     * Calls superOnCreate first, because Activity requires super.onCreate before the other steps.
     * The finally block calls onActivityMethodAfter even when a step throws, and the throwable
     * then leaves unchanged through rethrow.
     */
    static final void onCreate_aroundBody0(SearchSettingsActivity ms, Bundle bundle, JoinPoint joinPoint) {
        try {
            try {
                ms.superOnCreate(bundle);
                ms.applyTheme();
                ms.setupTitle();
                ms.actionBarChanged();
                ms.showSearchSettingsFragment();
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The cast to T is unchecked at run time, so x is thrown as is whatever its type, and the
        // method never returns normally.
        throw (T) x;
    }

    /**
     * Lets the static body reach Activity.onCreate, because calling ms.onCreate there would go
     * back through the aspect wrapper.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigned once, in the static initializer.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;

}
