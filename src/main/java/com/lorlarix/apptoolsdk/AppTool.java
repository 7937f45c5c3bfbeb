package com.lorlarix.apptoolsdk;

import java.util.Collections;
import java.util.List;

/**
 * 工具抽象基类
 *
 * 继承此类并实现 execute 方法来创建一个工具。
 * 工具名称和描述通过构造参数传入。
 */
public abstract class AppTool {

    private final String name;
    private final String description;
    private final List<AppParam> parameters;

    /**
     * 构造工具
     *
     * @param name        工具名称
     * @param description 工具功能描述
     * @param parameters  参数列表，为 null 时视为空列表
     */
    protected AppTool(String name, String description, List<AppParam> parameters) {
        this.name = name;
        this.description = description;
        // A null parameter list is replaced by an immutable empty list, so callers never see null.
        this.parameters = parameters != null ? parameters : Collections.emptyList();
    }

    /**
     * 获取工具名称
     */
    public String getName() {
        return name;
    }

    /**
     * 执行工具逻辑（子类必须实现）
     *
     * @param args 参数集合
     * @return 执行结果
     */
    public abstract AppResult execute(ToolArgs args);

}
