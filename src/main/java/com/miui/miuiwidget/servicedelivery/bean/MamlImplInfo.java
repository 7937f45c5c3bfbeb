/*
 * Server description of a MAML widget; BeanUtil reads its size, title, product, version, download
 * and file size fields.
 */
package com.miui.miuiwidget.servicedelivery.bean;

public class MamlImplInfo {
    /**
     * 默认版本
     */
    public static int DEFAULT_VERSION = -1;
    public String configPath;
    public int mamlVersion = DEFAULT_VERSION;
    public String groupId;
    public String groupName;
    public String tag;
    public String tagName;
    public String productId;
    public String productName;
    public String desc;
    /**
     * BeanUtil parses this as "WxH"; if it is empty, no item is built.
     */
    public String mamlSize;
    public String mamlTitle;
    public String mamlDownloadUrl;
    public int mtzSizeInKb;
    public int canEdit;
    public int mamlWidth;
    public int mamlHeight;
    public String cornerCutType;
}
