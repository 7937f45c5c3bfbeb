package com.miui.home.launcher;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Runs the body of BaseLauncher.onCreate when SafeModeAspect proceeds with the join point. */
public class BaseLauncher$AjcClosure1 extends AroundClosure {
    public BaseLauncher$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The order is the one onCreate builds: launcher, saved state, join point.
        BaseLauncher.onCreate_aroundBody0((BaseLauncher) state[0], (Bundle) state[1], (JoinPoint) state[2]);
        return null;
    }
}
