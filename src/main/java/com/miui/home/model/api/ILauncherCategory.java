/*
 * Groups app-category data access into four sub-interfaces, each with its own content URI under
 * the same provider authority. Favorites maps a ComponentKey to category ids. Category holds the
 * category list with names and order. Repository maps package names to category ids. Settings
 * issues provider call requests. Every data method takes the caller's ContentResolver as an
 * argument instead of keeping one.
 */
package com.miui.home.model.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.miui.home.data.CategoryInfo;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IAppInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public interface ILauncherCategory {
    IFavorites getFavorites();

    ICategory getCategory();

    IRepository getRepository();

    ISettings getSettings();

    void reset();

    interface IFavorites {
        /**
         * Holds per-app category assignments. One ComponentKey can hold several ids, as the
         * HashSet overloads and getAppCategoryConfig show.
         */
        Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/favorites");

        boolean addAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, int categoryId);

        boolean addAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, HashSet<Integer> categoryIdList);

        HashSet<Integer> getAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey);

        /**
         * The three removeAppCategoryConfig overloads remove by category id alone, by component
         * alone, or by the exact pair.
         */
        boolean removeAppCategoryConfig(ContentResolver contentResolver, int categoryId);

        boolean removeAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey);

        boolean removeAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, int categoryId);

        void removeInvalidateConfig(ContentResolver contentResolver, Collection<IAppInfo> appsInfos);
    }

    interface ICategory {
        Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/category");

        ArrayList<CategoryInfo> getAllCategory(ContentResolver contentResolver);

        boolean addDefaultAppCategory(ContentResolver contentResolver, int categoryId, int order);

        boolean addDefaultAppCategory(ContentResolver contentResolver, HashSet<Integer> categoryIdList);

        /**
         * Returns a Uri for the new custom category, whereas the other add methods return a
         * boolean.
         */
        Uri addCustomAppCategory(ContentResolver contentResolver, CategoryInfo categoryInfo);

        boolean removeCategory(ContentResolver contentResolver, int categoryId);

        boolean updateCategoryName(ContentResolver contentResolver, int categoryId, String categoryName);

        boolean updateCategoryOrder(ContentResolver contentResolver, int categoryId, int order);

        void removeEmptyCategory(ContentResolver contentResolver, Collection<Integer> categoryIdCollection);

        String getDefaultCategoryName(int categoryId);
    }

    interface IRepository {
        /**
         * Maps a package name to a set of category ids. updateRepository writes one category for a
         * whole list of package names.
         */
        Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/repository");

        HashSet<Integer> getAppCategory(ContentResolver contentResolver, String packageName);

        boolean updateRepository(ContentResolver contentResolver, List<String> appsList, int category);
    }

    interface ISettings {
        /**
         * The bare authority URI with no path, which suits ContentResolver.call, since that method
         * takes a Uri plus a method name.
         */
        Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category");

        Bundle call(ContentResolver contentResolver, String name);
    }
}
