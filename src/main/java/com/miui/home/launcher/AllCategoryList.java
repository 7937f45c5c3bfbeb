/*
 * Keeps an in-memory map from category id to category info, filled from the content resolver by
 * loadAllAppCategory. Lookups, renames and priority changes act on the stored objects. Two helpers
 * compute a priority that places a new category before or after all sortable ones.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.miui.home.data.CategoryInfo;
import com.miui.home.model.api.applist.IAllCategoryList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class AllCategoryList implements IAllCategoryList {

    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, CategoryInfo> mCategoryMap = new HashMap<>();

    private final ContentResolver mResolver;

    public AllCategoryList(Context context) {
        mResolver = context.getContentResolver();
    }

    public void loadAllAppCategory() {
        // Clears the map first so that categories gone from the provider do not remain after a
        // reload.
        mCategoryMap.clear();

        for (CategoryInfo categoryInfo: LauncherCategory.Category.getAllCategory(mResolver)) {
            addCategory(categoryInfo);
        }
    }

    public void addCategory(CategoryInfo categoryInfo) {
        // A category whose id is already present replaces the stored one.
        mCategoryMap.put(categoryInfo.getCategoryId(), categoryInfo);
    }

    public void removeCategory(int categoryId) {
        mCategoryMap.remove(categoryId);
    }

    public CategoryInfo getCategory(Integer category) {
        return mCategoryMap.get(category);
    }

    public boolean isCategoryExist(String categoryName) {
        for (CategoryInfo categoryInfo : mCategoryMap.values()) {
            if (TextUtils.equals(categoryName, categoryInfo.getCategoryName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isCategoryExist(int categoryId) {
        for (CategoryInfo categoryInfo: mCategoryMap.values()) {
            if (categoryId ==categoryInfo.getCategoryId() ) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        mCategoryMap.clear();
    }

    public void updateCategoryName(int categoryId, String newCategoryName) {
        CategoryInfo categoryInfo = getCategory(categoryId);
        // An unknown id is ignored without any error.
        if (categoryInfo != null) {
            categoryInfo.setCategoryName(newCategoryName);
        }
    }

    public void updateCategoryPriority(int categoryId, int priority) {
        CategoryInfo categoryInfo = getCategory(categoryId);
        if (categoryInfo != null) {
            categoryInfo.setPriority(priority);
        }
    }

    public String getCategoryName(int categoryId) {
        CategoryInfo categoryInfo = getCategory(categoryId);
        // An unknown id gives an empty string rather than null.
        return categoryInfo != null ? categoryInfo.getCategoryName() : "";
    }

    /**
     * Returns one more than the highest priority among sortable categories. Because the search
     * starts at 0, the result is never less than 1. Priorities 3 and 5 give 6, and an empty list
     * gives 1.
     */
    public int generateLastPriority() {
        int priority = 0;
        for (CategoryInfo categoryInfo : mCategoryMap.values()) {
            if (!categoryInfo.ignoreCategorySort()) {
                if (priority < categoryInfo.getPriority()) {
                    priority = categoryInfo.getPriority();
                }
            }
        }
        return priority + 1;
    }

    /**
     * Mirrors generateLastPriority by returning one less than the lowest sortable priority.
     * Because the search starts at 0, the result is at most -1. Priorities 3 and 5 give -1, and
     * priorities -2 and 4 give -3.
     */
    public int generateFirstPriority() {
        int priority = 0;
        for (CategoryInfo categoryInfo : mCategoryMap.values()) {
            if (!categoryInfo.ignoreCategorySort()) {
                if (priority > categoryInfo.getPriority()) {
                    priority = categoryInfo.getPriority();
                }
            }
        }
        return priority - 1;
    }

    public Collection<Integer> getAllCategoryId() {
        // Returns a copy, so callers can change it without touching the map.
        return new HashSet<>(mCategoryMap.keySet());
    }
}
