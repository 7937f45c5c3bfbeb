/*
 * Closure handed to SafeModeAspect by DrawerBackgroundActivity.onCreate; run takes the activity,
 * saved-state bundle and join point from its state array, in that order, and passes them to
 * onCreate_aroundBody0.
 */
package com.miui.home.launcher.allapps.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DrawerBackgroundActivity$AjcClosure1 extends AroundClosure {
    public DrawerBackgroundActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DrawerBackgroundActivity.onCreate_aroundBody0((DrawerBackgroundActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]);
        return null;
    }
}
