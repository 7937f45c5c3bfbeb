/*
 * Holds the activity, saved-state bundle and join point as AspectJ closure state, and run passes
 * them to the activity's onCreate body, returning null.
 */
package com.miui.home.launcher.allapps.category;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AppCategorySelectActivity$AjcClosure1 extends AroundClosure {   public AppCategorySelectActivity$AjcClosure1(Object[] args) {     super(args);   }   
public Object run(Object[] args) {     Object[] state = (Object[]) this.state;     AppCategorySelectActivity.onCreate_aroundBody0((AppCategorySelectActivity)state[0],(Bundle)state[1],(JoinPoint) state[2]);      return null;   } }
