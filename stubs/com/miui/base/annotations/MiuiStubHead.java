package com.miui.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the host's stub annotation: names the `$$` manifest of a stub and where it is loaded from. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MiuiStubHead {
    /** Fully qualified name of the manifest class that lists the providers. */
    String manifestName();

    /** Jar the manifest is loaded from when it is not on the stub's own class path. */
    String classPath() default "";

    /** Whether the manifest is loaded only from {@link #classPath()}. */
    boolean internal() default false;
}
