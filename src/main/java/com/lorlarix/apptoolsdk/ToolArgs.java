/*
 * Typed getters over a tool call's JSON arguments, where a missing key or JSON null reads as null
 * for the boxed getters instead of a default. Present values of the wrong type are coerced by
 * org.json's opt getters, so a non-numeric string gives 0 from integer.
 */
package com.lorlarix.apptoolsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参数集合，封装工具调用时传入的参数，提供类型安全的参数获取方法
 */
public class ToolArgs {

    private final JSONObject raw;

    public ToolArgs(JSONObject raw) {
        this.raw = raw != null ? raw : new JSONObject();
    }

    /**
     * 获取字符串参数
     */
    public String string(String name) {
        return raw.has(name) ? raw.optString(name, null) : null;
    }

    /**
     * 获取整数参数，缺失返回 null
     */
    public Integer integer(String name) {
        if (!raw.has(name) || raw.isNull(name)) return null;
        return raw.optInt(name, 0);
    }

    /**
     * 获取长整数参数，缺失返回 null
     */
    public Long longValue(String name) {
        if (!raw.has(name) || raw.isNull(name)) return null;
        return raw.optLong(name, 0L);
    }

    /**
     * 获取浮点数参数，缺失返回 null
     */
    public Double number(String name) {
        if (!raw.has(name) || raw.isNull(name)) return null;
        return raw.optDouble(name, 0.0);
    }

    /**
     * 获取布尔参数，缺失返回 null
     */
    public Boolean bool(String name) {
        if (!raw.has(name) || raw.isNull(name)) return null;
        return raw.optBoolean(name, false);
    }

    /**
     * 获取 JSON 对象参数，缺失返回 null
     */
    public JSONObject object(String name) {
        // Returns null also when the value is present but not a JSON object.
        return raw.optJSONObject(name);
    }

    /**
     * 获取 JSON 数组参数，缺失返回 null
     */
    public JSONArray array(String name) {
        return raw.optJSONArray(name);
    }

    /**
     * 参数是否存在
     */
    public boolean has(String name) {
        // Explicit JSON null counts as absent, which AnnotatedToolService relies on to pass null
        // for optional arguments.
        return raw.has(name) && !raw.isNull(name);
    }

}
