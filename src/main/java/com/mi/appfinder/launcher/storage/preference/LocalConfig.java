package com.mi.appfinder.launcher.storage.preference;

import java.util.Map;
import java.util.Set;

/**
 * 本地配置项存储接口
 */
public interface LocalConfig {

    /**
     * 获取 sp 文件中全部配置
     *
     * @return 返回查询结果
     */
    Map<String, ?> getAll();

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    String getString(String key, String defaultValue);

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    int getInt(String key, int defaultValue);

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    long getLong(String key, long defaultValue);

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    float getFloat(String key, float defaultValue);

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * 获取指定 key 的值
     *
     * @param key          {@link String}
     * @param defaultValue 默认值
     * @return 返回查询结果
     */
    Set<String> getStringSet(String key, Set<String> defaultValue);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putString(String key, String value);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putInt(String key, int value);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putLong(String key, long value);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putFloat(String key, float value);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putBoolean(String key, boolean value);

    /**
     * 存储指定 key 的值
     *
     * @param key   {@link String}
     * @param value 数值
     */
    void putStringSet(String key, Set<String> value);

    /**
     * 判断指定key 是否存在
     *
     * @param key {@link String}
     * @return 返回结果
     */
    boolean contains(String key);

    /**
     * 删除指定key
     *
     * @param key {@link String}
     */
    void remove(String key);

    /**
     * 清空配置文件
     */
    void clear();
}
