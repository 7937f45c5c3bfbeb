/*
 * Runtime-retained marker annotation for methods, so reflection can find them at run time.
 */
package com.miui.home.launcher.statechart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface HandleEvent {
}
