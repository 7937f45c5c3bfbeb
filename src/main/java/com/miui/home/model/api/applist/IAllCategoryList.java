/*
 * Declares a store of app categories keyed by integer id. It supports name and priority updates,
 * existence checks by id or by name, and helpers that produce a priority for the front or end of
 * the order.
 */
package com.miui.home.model.api.applist;

import com.miui.home.data.CategoryInfo;

import java.util.Collection;

public interface IAllCategoryList {
    void loadAllAppCategory();

    Collection<Integer> getAllCategoryId();

    CategoryInfo getCategory(Integer categoryId);

    String getCategoryName(int categoryId);

    void addCategory(CategoryInfo categoryInfo);

    void removeCategory(int categoryId);

    void clear();

    void updateCategoryPriority(int category, int priority);

    void updateCategoryName(int category, String name);

    boolean isCategoryExist(int category);

    boolean isCategoryExist(String name);

    int generateFirstPriority();

    int generateLastPriority();
}
