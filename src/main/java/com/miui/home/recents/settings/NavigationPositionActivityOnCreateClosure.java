/*
 * Carries the captured onCreate arguments for SafeModeAspect. When run is called, it reads slot 0
 * as the activity, slot 1 as the Bundle and slot 2 as the join point, passes them to onCreateBody
 * and returns null.
 */
package com.miui.home.recents.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NavigationPositionActivityOnCreateClosure extends AroundClosure {

    public NavigationPositionActivityOnCreateClosure(Object[] inValues) {
        super(inValues);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        Object[] state = this.state;
        NavigationPositionActivity.onCreateBody(((NavigationPositionActivity) state[0]), ((Bundle) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}
