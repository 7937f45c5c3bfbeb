/*
 * Marker annotation for types. With SOURCE retention the compiler discards it, so it is not
 * visible at runtime.
 */
package com.mi.globallauncher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface LauncherCanAccess {
}
