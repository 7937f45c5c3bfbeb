package com.miui.home.data;

import android.os.UserHandle;

import com.miui.home.data.pending.PendingItem;
import com.miui.home.model.api.ItemInfo;

/**
 * Read and write view of a launcher item: identity, type, owner and place on the grid.
 */
public interface IItemInfo extends PendingItem {
    long getId();

    void setId(long id);

    int getItemType();

    int getItemFlags();

    void setItemFlags(int flags);

    long getContainer();

    long getScreenId();

    int getCellX();

    void setCellX(int cellX);

    int getCellY();

    void setCellY(int cellY);

    int getSpanX();

    void setSpanX(int spanX);

    int getSpanY();

    void setSpanY(int spanY);

    CharSequence getTitle();

    void setTitle(CharSequence title);

    CharSequence getLabel();

    void setLabel(CharSequence label);

    UserHandle getUser();

    int getUserId();

    void setRetained(boolean isRetained);

    /**
     * Takes container, screen and cell of the other item; the span stays.
     */
    void copyPosition(IItemInfo copyFrom);

    /**
     * The model object behind this view; an ItemInfo answers itself.
     */
    default ItemInfo getItemInfo() {
        return this instanceof ItemInfo ? (ItemInfo) this : null;
    }
}
