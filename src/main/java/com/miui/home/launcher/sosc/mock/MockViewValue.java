/*
 * Marks the fields that MockObjectUtils.mockObject fills on its copy. Runtime retention lets that
 * reflection read the mark.
 */
package com.miui.home.launcher.sosc.mock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:
 * 标记需要模拟的视图成员
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MockViewValue {

    enum MockType {
        /**
         * 模拟，逐变量赋值以生成一个Object
         */
        MOCK,
        /**
         * 克隆对象，前提是对象实现了Cloneable接口
         */
        CLONE,
        /**
         * 直接传递对象
         */
        COPY
    }

    /**
     * An unqualified mark means COPY.
     */
    MockType mockType() default MockType.COPY;

}
