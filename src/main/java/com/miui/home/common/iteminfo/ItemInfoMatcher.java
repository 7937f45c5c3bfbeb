package com.miui.home.common.iteminfo;

import android.content.ComponentName;

import com.miui.home.data.ComponentKey;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IItemInfo;

import java.util.Collection;
import java.util.HashSet;

/**
 * A test on launcher items, used to filter the apps lists.
 */
public abstract class ItemInfoMatcher {
    /**
     * True when the item passes; component is the item's component when the caller knows it, or
     * null to take it from the item.
     */
    public abstract boolean matches(IItemInfo info, ComponentName component);

    /** Apps placed in the given category. */
    public static ItemInfoMatcher ofCategory(final int categoryId) {
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(IItemInfo info, ComponentName component) {
                if (!(info instanceof IAppInfo)) {
                    return false;
                }
                HashSet<Integer> categories = ((IAppInfo) info).getCategories();
                return categories != null && categories.contains(categoryId);
            }
        };
    }

    /** Matches nothing. */
    public static ItemInfoMatcher ofEmpty() {
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(IItemInfo info, ComponentName component) {
                return false;
            }
        };
    }

    /** Apps whose component and user are among the keys. */
    public static ItemInfoMatcher ofComponentKeys(final Collection<ComponentKey> keys) {
        final HashSet<ComponentKey> keySet = new HashSet<>(keys);
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(IItemInfo info, ComponentName component) {
                return info instanceof IAppInfo && keySet.contains(((IAppInfo) info).toComponentKey());
            }
        };
    }
}
