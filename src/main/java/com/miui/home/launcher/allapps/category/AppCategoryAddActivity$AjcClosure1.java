/*
 * Carries the saved arguments of AppCategoryAddActivity.onCreate so SafeModeAspect can run the
 * real body. run unpacks the activity, the bundle and the join point from state in that fixed
 * order and calls onCreate_aroundBody0.
 */
package com.miui.home.launcher.allapps.category;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AppCategoryAddActivity$AjcClosure1 extends AroundClosure { 

	public AppCategoryAddActivity$AjcClosure1(Object[] args) { 
		super(args);
	}

	@Override
	public Object run(Object[] args) { 
		Object[] state = (Object[]) this.state; 
		AppCategoryAddActivity.onCreate_aroundBody0((AppCategoryAddActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]); 
		return null;
	}
}
