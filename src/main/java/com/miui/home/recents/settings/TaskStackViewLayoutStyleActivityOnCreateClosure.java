/*
 * Carries the captured onCreate arguments for SafeModeAspect. When run is called, it casts slot 0
 * to the activity, slot 1 to the Bundle and slot 2 to the join point, calls onCreateBody and
 * returns null.
 */
package com.miui.home.recents.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskStackViewLayoutStyleActivityOnCreateClosure extends AroundClosure {

    public TaskStackViewLayoutStyleActivityOnCreateClosure(Object[] inValues) {
        super(inValues);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        Object[] state = this.state;
        TaskStackViewLayoutStyleActivity.onCreateBody(((TaskStackViewLayoutStyleActivity) state[0]), ((Bundle) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}
