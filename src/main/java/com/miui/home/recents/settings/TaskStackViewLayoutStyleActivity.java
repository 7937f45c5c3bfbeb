/*
 * Hosts the recents layout style settings screen. onCreate packs the activity, the saved Bundle
 * and an AspectJ join point into a closure and hands it to SafeModeAspect. When the closure runs,
 * onCreateBody calls the platform onCreate and puts TaskStackViewLayoutStylePreferenceFragment
 * into the content view. The static join point part is built in the static initializer, before any
 * onCreate reads it. The base context is passed through StorageContextGetter, and the action bar
 * style is applied again on every resume.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.home.common.StorageContextGetter;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.safemode.SafeModeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TaskStackViewLayoutStyleActivity extends PreferenceContainerActivity {
    // Static join point of onCreate, handed to SafeModeAspect
    private static JoinPoint.StaticPart sOnCreateStaticPart;

    static {
        initStaticParts();
    }

    /**
     * Builds the static join point for execution of onCreate(Bundle) once per class load; every
     * onCreate call reuses it.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("TaskStackViewLayoutStyleActivity.java", TaskStackViewLayoutStyleActivity.class);
        sOnCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "com.miui.home.recents.settings.TaskStackViewLayoutStyleActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 22);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    /**
     * The finally block makes sure SafeModeAspect is told the method has ended even when
     * super.onCreate or the fragment commit throws. The throwable is then rethrown unchanged
     * through sneakyThrow.
     */
    static final void onCreateBody(TaskStackViewLayoutStyleActivity activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        try {
            try {
                activity.superOnCreate(savedInstanceState);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, new TaskStackViewLayoutStylePreferenceFragment());
                transaction.commit();
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of slots (activity, Bundle, join point) must match the indexes read by
        // TaskStackViewLayoutStyleActivityOnCreateClosure.run.
        Object[] state = {this, savedInstanceState, Factory.makeJP(sOnCreateStaticPart, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new TaskStackViewLayoutStyleActivityOnCreateClosure(state)
                        .linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the action bar style on every resume, not only at creation.
        actionBarChanged();
    }

    public void actionBarChanged() {
        setActionBarStyle(getAppCompatActionBar(), true);
    }

    /**
     * Throws the given throwable without declaring it. The cast to T is erased, so the original
     * object propagates as-is. The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static onCreateBody access to the superclass onCreate, which a static method
     * cannot reach through super.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
