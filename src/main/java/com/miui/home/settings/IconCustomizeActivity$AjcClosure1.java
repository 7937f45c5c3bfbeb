/*
 * Closure that SafeModeAspect runs in place of IconCustomizeActivity.onCreate. state holds the
 * activity, the saved bundle and the join point, which are passed to onCreateAroundBody; it always
 * returns null.
 */
package com.miui.home.settings;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IconCustomizeActivity$AjcClosure1 extends AroundClosure {
  public IconCustomizeActivity$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    IconCustomizeActivity.onCreateAroundBody((IconCustomizeActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]);
    return null;
  }
}
