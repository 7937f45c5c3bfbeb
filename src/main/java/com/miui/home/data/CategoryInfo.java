/*
 * Holds a category's id, name and priority. Identity and hashing depend on the id alone.
 */
package com.miui.home.data;

import java.util.Objects;

public class CategoryInfo {

    /**
     * Public and mutable, unlike the other fields. Changing it on an instance already in a HashSet
     * or HashMap leaves it under its old hash, so later lookups can miss it.
     */
    public int mCategoryId;
    private String mCategoryName;
    private int mPriority;

    public CategoryInfo(int categoryId, String categoryName, int priority){
        this.mCategoryId = categoryId;
        this.mCategoryName = categoryName;
        this.mPriority = priority;
    }

    public int getCategoryId(){return mCategoryId;}

    public String getCategoryName(){return mCategoryName;}

    public int getPriority(){return mPriority;}

    public void setCategoryName(String categoryName){mCategoryName = categoryName;}

    public void setPriority(int priority){ mPriority = priority;}

    /**
     * True for ids of zero or below: ids 0 and -1 give true, id 3 gives false.
     */
    public boolean ignoreCategorySort() {
        return mCategoryId <= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) return false;
        CategoryInfo category = (CategoryInfo) obj;
        // Name and priority are ignored, so two instances with id 5 but different names are equal
        // and collapse to one entry in a set.
        return mCategoryId == category.mCategoryId;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, to stay consistent with equals.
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
}
