/*
 * Mutable record of a category's id, display name and priority, whose identity is the id alone.
 */
package com.miui.home.launcher.allapps.category;

import java.util.Objects;

public class CategoryInfo {
    private int mCategoryId;
    private String mCategoryName;
    private int mPriority;

    public CategoryInfo(int categoryId, String categoryName, int priority) {
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        mPriority = priority;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Two instances with the same id are equal even when name or priority differ, so a set or map
     * keyed by CategoryInfo keeps one entry per id; hashCode hashes only the id to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;
        if (this == obj) return true;
        CategoryInfo that = (CategoryInfo) obj;
        return mCategoryId == that.mCategoryId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCategoryId);
    }

    @Override
    public String toString() {
        return "CategoryInfo{" +
                "mCategoryId=" + mCategoryId +
                ", mCategoryName='" + mCategoryName + '\'' +
                ", mPriority=" + mPriority +
                '}';
    }

    /**
     * Ids of zero or below are exempt from category sorting: an id of -1 returns true, while 3
     * returns false.
     */
    public boolean ignoreCategorySort() {
        return mCategoryId <= 0;
    }
}
