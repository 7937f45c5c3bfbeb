/*
 * Hosts the navigation position settings screen. onCreate does not run its work directly: it packs
 * the activity, the saved Bundle and an AspectJ join point into a closure and hands that closure
 * to SafeModeAspect. When the closure runs, onCreateBody calls the platform onCreate and then puts
 * NavigationPositionPreferenceFragment into the content view. The static join point part is built
 * in the static initializer, so it exists before any onCreate reads it. attachBaseContext passes
 * the incoming context through StorageContextGetter before the activity uses it.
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

public class NavigationPositionActivity extends PreferenceContainerActivity {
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
        Factory factory = new Factory("NavigationPositionActivity.java", NavigationPositionActivity.class);
        sOnCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.miui.home.recents.settings.NavigationPositionActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 33);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    /**
     * The finally block makes sure SafeModeAspect is told the method has ended even when
     * super.onCreate or the fragment transaction throws. Any throwable, checked or not, is then
     * rethrown unchanged through sneakyThrow.
     */
    static final void onCreateBody(NavigationPositionActivity activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        try {
            try {
                activity.superOnCreate(savedInstanceState);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // Replacing android.R.id.content makes the fragment the activity's whole visible
                // content.
                transaction.replace(android.R.id.content, new NavigationPositionPreferenceFragment());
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
        // The order of slots in this array (activity, Bundle, join point) must match the indexes
        // the closure's run method reads back.
        Object[] state = {this, savedInstanceState, Factory.makeJP(sOnCreateStaticPart, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf()
                .replaceActivityOnCreate(new NavigationPositionActivityOnCreateClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Throws the given throwable without declaring it. The cast to T is erased at runtime, so the
     * original object propagates as-is. The RuntimeException return type exists only so callers
     * can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static onCreateBody a way to reach the superclass onCreate, because a static
     * method cannot call through super.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
