/*
 * Wraps the service, its new Configuration and a join point as closure state, and its run passes
 * them to the service's onConfigurationChanged body, then returns null.
 */
package com.miui.home.recents;

import android.content.res.Configuration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TouchInteractionService$AjcClosure1 extends AroundClosure {
	 public TouchInteractionService$AjcClosure1(Object[] args) {
			 super(args);
		 }
   
		 @Override
		 public Object run(Object[] args) {
			 Object[] state = (Object[])this.state;
			 TouchInteractionService.onConfigurationChanged_aroundBody0((TouchInteractionService)state[0], (Configuration)state[1],  (JoinPoint)state[2]);
			 return null;
		 }
}
