/*
 * Packs the activity, its saved-state bundle and a join point into an AspectJ around closure, so
 * the around advice can run the onCreate body when it invokes the closure.
 */
package com.miui.home.launcher;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PreferenceContainerActivity$OnCreateClosure extends AroundClosure {
    public PreferenceContainerActivity$OnCreateClosure(Object[] args) {
        super(args);
    }

    /**
     * Ignores its argument and reads the three values stored at construction, in the order
     * onCreate packed them; it returns null because onCreate returns void.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        PreferenceContainerActivity.onCreateAroundBody((PreferenceContainerActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]);
        return null;
    }
}
