/*
 * Orders categories by ascending priority and breaks ties by ascending category id, so two
 * categories compare equal only when both values match.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.data.CategoryInfo;

import java.util.Comparator;

public class CategoryInfoComparator implements Comparator<CategoryInfo> {
    @Override
    public int compare(CategoryInfo left, CategoryInfo right) {
        int result = Integer.compare(left.getPriority(), right.getPriority());
        if (result == 0) {
            result = Integer.compare(left.getCategoryId(), right.getCategoryId());
        }
        return result;
    }

}
