/*
 * Immutable description of one tool parameter: a name, one of four fixed type strings, a
 * description and a required flag. The constructor is private, so parameters come only from the
 * static factories, where each type has a two-argument form that leaves the parameter optional and
 * a three-argument form taking the flag.
 */
package com.lorlarix.apptoolsdk;

import java.util.List;

/**
 * 参数定义
 *
 * <p>支持类型: string, number, integer, boolean
 * <p>可通过带 required 参数的重载标记必填参数
 */
public class AppParam {

    private final String name;
    private final String type;
    private final String description;
    private final boolean required;
    private final List<String> enumValues;

    /**
     * Private so the type string can only be one of the four values the factories pass.
     */
    private AppParam(String name, String type, String description, boolean required, List<String> enumValues) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.enumValues = enumValues;
    }

    /**
     * 创建 string 类型参数
     */
    public static AppParam string(String name, String description) {
        // Each two-argument factory is equivalent to its three-argument form with required set to
        // false.
        return new AppParam(name, "string", description, false, null);
    }

    /**
     * 创建 string 类型参数，可指定是否必填
     */
    public static AppParam string(String name, String description, boolean required) {
        return new AppParam(name, "string", description, required, null);
    }

    /**
     * 创建 number 类型参数
     */
    public static AppParam number(String name, String description) {
        return new AppParam(name, "number", description, false, null);
    }

    /**
     * 创建 number 类型参数，可指定是否必填
     */
    public static AppParam number(String name, String description, boolean required) {
        return new AppParam(name, "number", description, required, null);
    }

    /**
     * 创建 integer 类型参数
     */
    public static AppParam integer(String name, String description) {
        return new AppParam(name, "integer", description, false, null);
    }

    /**
     * 创建 integer 类型参数，可指定是否必填
     */
    public static AppParam integer(String name, String description, boolean required) {
        return new AppParam(name, "integer", description, required, null);
    }

    /**
     * 创建 boolean 类型参数
     */
    public static AppParam bool(String name, String description) {
        return new AppParam(name, "boolean", description, false, null);
    }

    /**
     * 创建 boolean 类型参数，可指定是否必填
     */
    public static AppParam bool(String name, String description, boolean required) {
        return new AppParam(name, "boolean", description, required, null);
    }

}
