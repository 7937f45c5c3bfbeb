/*
 * Implements the AspectJ AroundClosure for the activity's onCreate. The state array holds the
 * activity, the bundle and the join point in that order. run ignores its params, replays
 * onCreate_aroundBody0 with the captured state, and returns null because the wrapped method is
 * void.
 */
package com.miui.home.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchSettingsActivityOnCreateClosure extends AroundClosure {
    public SearchSettingsActivityOnCreateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] params) {
        Object[] state = this.state;
        SearchSettingsActivity.onCreate_aroundBody0((SearchSettingsActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]);
        return null;
    }
}
