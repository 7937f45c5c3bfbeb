/*
 * Reads and writes launcher app-category data through a ContentResolver, split into four nested
 * helpers: Category for category rows, Settings for provider calls, Favorites for
 * component-to-category links and Repository for package-to-category links. One lazily created
 * instance owns one of each helper, and callers reach them through the getters. Category rows
 * carry an id, an optional name and an order; an empty name falls back to a built-in string chosen
 * by id. buildString is shared by the cleanup methods to build the quoted lists in their NOT IN
 * selections. reset empties the category, repository and favorites tables and then clears
 * CategorySettingHelper.
 */
package com.miui.home.model.core;

import com.miui.home.launcher.CategorySettingHelper;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.data.CategoryInfo;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.ILauncherCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LauncherCategory implements ILauncherCategory {

    /**
     * The helpers are created once with the singleton, and each getter returns this same object.
     */
    public Category mCategory = new Category();
    public Settings mSettings = new Settings();
    public Favorites mFavorites = new Favorites();
    public Repository mRepository = new Repository();

    /**
     * volatile makes a fully built instance visible to other threads before they can skip the lock
     * in getInstance.
     */
    private volatile static LauncherCategory instance = null;

    private LauncherCategory() {
    }

    public static LauncherCategory getInstance() {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (LauncherCategory.class) {
                if (instance == null) {
                    instance = new LauncherCategory();
                }
            }
        }
        return instance;
    }

    @Override
    public ICategory getCategory() {
        return mCategory;
    }

    @Override
    public ISettings getSettings() {
        return mSettings;
    }

    @Override
    public IFavorites getFavorites() {
        return mFavorites;
    }

    @Override
    public IRepository getRepository() {
        return mRepository;
    }

    /**
     * Quotes each element's toString and joins them with commas, so {1, 7} becomes "1","7". An
     * empty collection gives an empty builder.
     */
    public <T> StringBuilder buildString(Collection<T> collection) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
            T t = (T) iterator.next();
            stringBuilder.append("\"")
                    .append(t.toString())
                    .append("\"");
            // The comma goes only between elements, never after the last one.
            if (iterator.hasNext()) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder;
    }

    @Override
    public void reset() {
        // Each delete has a null selection, so it removes every row in that table.
        ContentResolver contentResolver = ContextProvider.INSTANCE.getAppContext().getContentResolver();
        contentResolver.delete(ICategory.CONTENT_URI, null, null);
        contentResolver.delete(IRepository.CONTENT_URI, null, null);
        contentResolver.delete(IFavorites.CONTENT_URI, null, null);
        CategorySettingHelper.getInstance().clear();
    }

    public static final class Category implements ICategory {

        /**
         * Maps each built-in category id to its display string resource. Ids -2 and -1 use strings
         * from the common module and 0 to 11 use the model API module. The key set is also the
         * whitelist checked by addDefaultAppCategory.
         */
        public static final SparseIntArray sDefaultCategoryMap = new SparseIntArray();
        static {
            sDefaultCategoryMap.put(-2, R.string.all_app_category_work);
            sDefaultCategoryMap.put(-1, R.string.all_app_category_personal);
            sDefaultCategoryMap.put(0, com.miui.home.model.api.R.string.all_app_category_all);
            sDefaultCategoryMap.put(1, com.miui.home.model.api.R.string.all_app_category_communication);
            sDefaultCategoryMap.put(2, com.miui.home.model.api.R.string.all_app_category_entertainment);
            sDefaultCategoryMap.put(3, com.miui.home.model.api.R.string.all_app_category_photography);
            sDefaultCategoryMap.put(4, com.miui.home.model.api.R.string.all_app_category_tools);
            sDefaultCategoryMap.put(5, com.miui.home.model.api.R.string.all_app_category_news_reading);
            sDefaultCategoryMap.put(6, com.miui.home.model.api.R.string.all_app_category_shopping);
            sDefaultCategoryMap.put(7, com.miui.home.model.api.R.string.all_app_category_games);
            sDefaultCategoryMap.put(8, com.miui.home.model.api.R.string.all_app_category_lifestyle);
            sDefaultCategoryMap.put(9, com.miui.home.model.api.R.string.all_app_category_finance_business);
            sDefaultCategoryMap.put(10, com.miui.home.model.api.R.string.all_app_category_personalization);
            sDefaultCategoryMap.put(11, com.miui.home.model.api.R.string.all_app_category_knowledge_education);
        }

        private Category() {
        }

        @Override
        public String getDefaultCategoryName(int categoryId) {
            // SparseIntArray.get returns 0 for a missing key, so an unknown id such as 42 gets 0
            // and falls through to the default name.
            int resid = sDefaultCategoryMap.get(categoryId);
            if (resid <= 0) {
                resid = com.miui.home.model.api.R.string.all_app_category_default;
            }
            return ContextProvider.INSTANCE.getAppContext().getString(resid);
        }

        @Override
        public ArrayList<CategoryInfo> getAllCategory(ContentResolver contentResolver) {
            ArrayList<CategoryInfo> arrayList = new ArrayList<CategoryInfo>();
            // try-with-resources closes the cursor. Any exception is printed and the rows read so
            // far are still returned.
            try (Cursor query = contentResolver.query(CONTENT_URI, null, null, null, null)) {
                if (query != null) {
                    while (query.moveToNext()) {
                        int categoryId = query.getInt(query.getColumnIndex("categoryId"));
                        String string = query.getString(query.getColumnIndex("categoryName"));
                        // A stored name overrides the built-in one. A null or empty name, which is
                        // what the default inserters leave, is resolved by id when the row is
                        // read.
                        if (TextUtils.isEmpty(string)) {
                            string = getDefaultCategoryName(categoryId);
                        }
                        int categgoryOrder = query.getInt(query.getColumnIndex("categoryOrder"));
                        arrayList.add(new CategoryInfo(categoryId, string, categgoryOrder));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return arrayList;
        }

        @Override
        public boolean addDefaultAppCategory(ContentResolver contentResolver, int categoryId, int order) {
            // Only ids present in sDefaultCategoryMap are accepted; any other id throws before
            // anything is written.
            if (sDefaultCategoryMap.indexOfKey(categoryId) < 0) {
                throw new RuntimeException("please check category id");
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", categoryId);
            contentValues.put("categoryOrder", order);
            // Success means the provider returned a row Uri for the insert.
            return contentResolver.insert(CONTENT_URI, contentValues) != null;
        }

        @Override
        public boolean addDefaultAppCategory(ContentResolver contentResolver, HashSet<Integer> hashSet) {
            // Every id is checked before bulkInsert runs, so a single unknown id throws and
            // nothing is inserted. These rows carry no categoryOrder.
            ArrayList arrayList = new ArrayList(hashSet);
            ContentValues[] contentValuesArr = new ContentValues[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                int integer = (Integer) arrayList.get(i);
                if (sDefaultCategoryMap.indexOfKey(integer) < 0) {
                    throw new RuntimeException("please check category id");
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("categoryId", integer);
                contentValuesArr[i] = contentValues;
             }
            // Returns true only when the provider reports at least one inserted row.
            return contentResolver.bulkInsert(CONTENT_URI, contentValuesArr) > 0;
        }

        @Override
        public Uri addCustomAppCategory(ContentResolver contentResolver, CategoryInfo categoryInfo) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", categoryInfo.getCategoryId());
            contentValues.put("categoryName", categoryInfo.getCategoryName());
            contentValues.put("categoryOrder", categoryInfo.getPriority());
            // Unlike the default inserters, this one stores the name and takes the order from the
            // info's priority, with no check on the id.
            return contentResolver.insert(CONTENT_URI, contentValues);
        }

        @Override
        public boolean updateCategoryOrder(ContentResolver contentResolver, int categoryId, int categoryOrder) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", categoryId);
            contentValues.put("categoryOrder", categoryOrder);
            // Rows are matched by categoryId. The result is true when at least one row changed.
            return contentResolver.update(CONTENT_URI, contentValues, "categoryId=?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        @Override
        public boolean updateCategoryName(ContentResolver contentResolver, int categoryId, String categoryName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryId", categoryId);
            contentValues.put("categoryName", categoryName);
            return contentResolver.update(CONTENT_URI, contentValues, "categoryId=?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        @Override
        public boolean removeCategory(ContentResolver contentResolver, int categoryId) {
            // Deletes only the category rows. Favorites and repository rows that use this id are
            // left to their own remove methods.
            return contentResolver.delete(CONTENT_URI, "categoryId = ?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        @Override
        public void removeEmptyCategory(ContentResolver contentResolver, Collection<Integer> usedCategoryIds) {
            // Keeps only the categories listed in usedCategoryIds. For example, {1, 7} gives the
            // selection categoryId NOT IN ("1","7"), and every other category row is deleted.
            contentResolver.delete(CONTENT_URI, "categoryId NOT IN (" +
                LauncherCategory.getInstance().buildString(usedCategoryIds) + ")", null);
        }
    }

    public static final class Settings implements ISettings {

        private Settings() {
        }

        @Override
        public Bundle call(ContentResolver contentResolver, String setting) {
            // The setting string is passed as the provider method name, with no argument and no
            // extras; the provider's returned Bundle is passed back unchanged.
            return contentResolver.call(ISettings.CONTENT_URI, setting, null, null);
        }
    }

    public static final class Favorites implements IFavorites {

        private Favorites() {
        }

        @Override
        public HashSet<Integer> getAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey) {
            HashSet<Integer> hashSet = new HashSet<>();
            // Matches rows by the component key's string form, which is the same form every add
            // and remove method stores and compares.
            try (Cursor query = contentResolver.query(CONTENT_URI, null, "componentKey = ?", new String[]{componentKey.toString()}, null)) {
                if (query != null) {
                    while (query.moveToNext()) {
                        // Collecting into a set drops repeated category ids for the same
                        // component.
                        hashSet.add(query.getInt(query.getColumnIndex("categoryId")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return hashSet;
        }

        @Override
        public boolean addAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, int category) {
            // Converts the key to its string form and delegates, so both overloads write the same
            // row shape.
            return addAppCategoryConfig(contentResolver, componentKey.toString(), category);
        }

        public boolean addAppCategoryConfig(ContentResolver contentResolver, String componentKey, int category) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("componentKey", componentKey);
            contentValues.put("categoryId", category);
            return contentResolver.insert(CONTENT_URI, contentValues) != null;
        }

        @Override
        public boolean addAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, HashSet<Integer> categoryIdSet) {
            // One row is built per category id, all with the same component key, and they are sent
            // in a single bulkInsert. The result is true when the provider reports at least one
            // inserted row.
            ArrayList arrayList = new ArrayList(categoryIdSet);
            ContentValues[] contentValuesArr = new ContentValues[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("componentKey", componentKey.toString());
                contentValues.put("categoryId", (Integer) arrayList.get(i));
                contentValuesArr[i] = contentValues;
            }
            return contentResolver.bulkInsert(CONTENT_URI, contentValuesArr) > 0;
        }

        @Override
        public boolean removeAppCategoryConfig(ContentResolver contentResolver, int categoryId) {
            // Removes the links to this category for every component.
            return contentResolver.delete(CONTENT_URI, "categoryId = ?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        @Override
        public boolean removeAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey, int categoryId) {
            // Removes a single component-to-category link.
            return contentResolver.delete(CONTENT_URI, "componentKey = ? and categoryId = ?", new String[]{componentKey.toString(), String.valueOf(categoryId)}) > 0;
        }

        @Override
        public boolean removeAppCategoryConfig(ContentResolver contentResolver, ComponentKey componentKey) {
            // Removes every category link for the component.
            return contentResolver.delete(CONTENT_URI, "componentKey = ?", new String[]{componentKey.toString()}) > 0;
        }

        @Override
        public void removeInvalidateConfig(ContentResolver contentResolver, Collection<IAppInfo> appInfoCollection) {
            // Component keys of the apps that are still present are gathered into a set. Every
            // favorites row whose componentKey is not among them is then deleted.
            HashSet<ComponentKey> hashSet = new HashSet<>();
            for (IAppInfo appInfo : appInfoCollection) {
                hashSet.add(appInfo.toComponentKey());
            }
            contentResolver.delete(CONTENT_URI, "componentKey NOT IN (" + LauncherCategory.getInstance().buildString(hashSet) + ")", null);
        }
    }

    public static final class Repository implements IRepository {

        private Repository() {
        }

        @Override
        public boolean updateRepository(ContentResolver contentResolver, List<String> packageNames, int categoryId) {
            // Replaces the category's package list by deleting its rows first and then
            // bulk-inserting the new names. Because of &&, the insert runs only if the delete
            // count is non-negative, and the result is true only when both counts are
            // non-negative.
            return removeRepository(contentResolver, categoryId) >= 0 && addRepository(contentResolver, packageNames, categoryId) >= 0;
        }

        public int removeRepository(ContentResolver contentResolver, int categoryId) {
            // Returns the number of rows deleted for this category.
            return contentResolver.delete(CONTENT_URI, "categoryId = ?", new String[]{String.valueOf(categoryId)});
        }

        public int addRepository(ContentResolver contentResolver, List<String> packageNames, int categoryId) {
            // One row per package name, all with the same categoryId. An empty list gives an empty
            // array.
            ContentValues[] contentValuesArr = new ContentValues[packageNames.size()];
            for (int i = 0; i < packageNames.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("packageName", packageNames.get(i));
                contentValues.put("categoryId", categoryId);
                contentValuesArr[i] = contentValues;
            }
            return contentResolver.bulkInsert(CONTENT_URI, contentValuesArr);
        }

        @Override
        public HashSet<Integer> getAppCategory(ContentResolver contentResolver, String packageName) {
            HashSet<Integer> hashSet = new HashSet<>();
            // Returns every category id linked to the package. If the query throws, it returns the
            // ids read so far and prints the exception.
            try (Cursor query = contentResolver.query(CONTENT_URI, null, "packageName =?", new String[]{packageName}, null)) {
                if (query != null) {
                    while (query.moveToNext()) {
                        hashSet.add(query.getInt(query.getColumnIndex("categoryId")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hashSet;
        }
    }

}
