/*
 * Holds one launcher item row during migration: its identity fields, its container and its grid
 * position, plus a flag that the data handlers set instead of removing beans from the shared list.
 * Handlers read markAsDelete to skip beans already queued for deletion, and equals decides whether
 * two rows stand for the same item regardless of id or position.
 */
package com.miui.home.launcher.laptop.data;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Objects;

public class ItemInfoBean implements Cloneable {
    public boolean markAsDelete = false; // 是否需要标记删除
    public long id; // 记录ID
    public int profiledId; // 分身空间ID
    public int itemType; // 类型 0应用，1快捷方式，2文件夹
    public String packageName; // 包名，标识
    public int iconType; // 源图标类型，标识
    public Intent intent; // 标识
    public int container; // 所属容器
    public int screenId; // 本地手机的屏幕id
    public int screenOrder; // 第几屏
    public int cellX; // x轴
    public int cellY; // y轴

    public ItemInfoBean() {

    }

    public ItemInfoBean(String packageName, int itemType, int iconType, Intent intent, int profiledId) {
        this.packageName = packageName;
        this.itemType = itemType;
        this.iconType = iconType;
        this.intent = intent;
        this.profiledId = profiledId;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public int getScreenOrder() {
        return screenOrder;
    }

    public int getScreenId() {
        return screenId;
    }

    /**
     * Item types 2, 3 and 21 count as folders. RemoveByTypeHandler keeps these and type 0, and
     * RemoveDupHandler never deduplicates them.
     */
    boolean isFolder() {
        return itemType == 2 ||
                itemType == 3 ||
                itemType == 21;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ItemInfoBean that = (ItemInfoBean) obj;

        // Intents are compared with filterEquals, so extras are ignored. Two null intents match,
        // and a null on only one side does not.
        boolean intentEqual = intent == null && that.intent == null || intent != null && intent.filterEquals(that.intent);
        boolean packageNameEqual = TextUtils.equals(this.packageName, that.packageName);
        return packageNameEqual &&
                itemType == that.itemType &&
                iconType == that.iconType &&
                profiledId == that.profiledId &&
                intentEqual;
    }

    @Override
    protected ItemInfoBean clone() {
        try {
            // Object.clone gives a shallow copy, so the clone shares the same Intent instance.
            return  (ItemInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
