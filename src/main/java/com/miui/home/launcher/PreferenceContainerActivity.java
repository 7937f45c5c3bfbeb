/*
 * A base settings activity whose onCreate goes through the safe mode aspect. onCreate packs
 * itself, the bundle and a join point into a closure and hands it to replaceActivityOnCreate.
 * Running that closure calls onCreateAroundBody, which runs the platform onCreate and then calls
 * the aspect's after-advice. On resume, and when multi-window mode changes, the activity rechecks
 * the multi-window state. On resume it also matches the translucent navigation flag to the forced
 * full-screen gesture bar. Subclasses style their action bar through setActionBarStyle.
 */
package com.miui.home.launcher;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.safemode.SafeModeAspect;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

abstract public class PreferenceContainerActivity extends AppCompatActivity {
    /**
     * Built once in the static initializer and shared by every join point that onCreate creates.
     */
    private static JoinPoint.StaticPart sOnCreateStaticPart;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PreferenceContainerActivity.java", PreferenceContainerActivity.class);
        sOnCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.launcher.PreferenceContainerActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 27);
    }

    static final void onCreateAroundBody(PreferenceContainerActivity activity, Bundle savedInstanceState,
            JoinPoint joinPoint) {
        try {
            try {
                activity.superOnCreate(savedInstanceState);
            } finally {
                // Being in finally, the after-advice runs whether or not the platform onCreate
                // throws.
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            // Any throwable, checked ones included, is rethrown as is rather than wrapped.
            throw rethrow(throwable);
        }
    }

    // onCreate is handed to the safe mode aspect, which decides whether to run the original body
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object[] args = {this, savedInstanceState,
                Factory.makeJP(sOnCreateStaticPart, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new PreferenceContainerActivity$OnCreateClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Lets the static around body reach AppCompatActivity.onCreate, because super calls are only
     * possible from an instance method.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationTrans(this);
        Utilities.checkMultiWindowState(this);
    }

    public void setNavigationTrans(AppCompatActivity activity) {
        if(StatusBarUtils.isForceFSGNavBar(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Log.d("PreferenceContainerActivity", "setNavigationTrans: addFlags");
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Log.d("PreferenceContainerActivity", "setNavigationTrans: clearFlags");
        }
    }

    public void setActionBarStyle(ActionBar actionBar, boolean disableHomeAsUp) {
        // True when not in fold large-screen mode. Then the up button (unless disableHomeAsUp),
        // expand state 1 and resizing are turned on; otherwise expand state is 0 and resizing is
        // off. A null action bar changes nothing.
        final boolean isTabletPad = !Application.getInstance().isInFoldLargeScreen();
        if (actionBar != null) {
            if (!disableHomeAsUp) {
                actionBar.setDisplayHomeAsUpEnabled(isTabletPad);
            }
            actionBar.setExpandState(isTabletPad ? 1 : 0);
            actionBar.setResizable(isTabletPad);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which may finish the activity.
        Utilities.startSettingActivityIfNeed(this);
        super.onBackPressed();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utilities.checkMultiWindowState(this);
    }

    /**
     * The unchecked generic cast lets any Throwable be thrown without a throws clause; the
     * RuntimeException return type only allows callers to write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
