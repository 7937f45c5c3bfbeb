/*
 * Runs the body of NavigationBarTypeActivity.onCreate from the state array given to its
 * constructor. run ignores its own argument and casts the stored entries in the order onCreate
 * built them: activity, bundle, join point. It returns null because onCreate returns nothing.
 */
package com.miui.home.recents.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NavigationBarTypeActivity$AjcClosure1 extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NavigationBarTypeActivity.onCreate_aroundBody0((NavigationBarTypeActivity) state[0], (Bundle) state[1],
                (JoinPoint) state[2]);
        return null;
    }

    public NavigationBarTypeActivity$AjcClosure1(Object[] args) {
        super(args);
    }

}
