/*
 * Wraps a content provider under the com.miui.home.launcher.category authority, which has three
 * tables: categories, default package-to-category mappings (repository) and the categories each
 * app component is filed under (favorites). Category rows carry an id, an optional custom name and
 * an order, and built-in ids get their display name from string resources when the stored name is
 * empty. Repository rows map package names to category ids, and favorites rows map component-key
 * strings to category ids. autoAddToDefaultCategory joins the three by copying a package's
 * repository ids into the category and favorites tables. The backing database file can also be
 * exported and replaced for backup and restore.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.miui.home.R;
import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.data.ComponentKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LauncherCategory {

    /**
     * Returns a file-info bundle for the category database, or null when the file is absent or any
     * step throws. The dummy database name only serves to locate the app's database directory,
     * where the file is then looked up by its fixed name.
     */
    public static Bundle backupDatabase(Context context) {
        try {
            File dbFile = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath(), "app_category_new.db");
            if (dbFile.exists()) {
                // The Java literal is octal: owner read/write/execute, group and others
                // read only, so the backup service can read the file.
                Os.chmod(dbFile.getCanonicalPath(), 00744);
                return BackupRestoreHomeService.createFileInfoBundle(dbFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the category database with the backed-up copy whose URI ends in the file name. An
     * I/O failure on one URI is printed and the loop goes on with the next.
     */
    public static void restoreDatabase(Context context, List<Uri> urls) {
        File dbDir = context.getDatabasePath("foo").getParentFile();
        if (!dbDir.exists() && !dbDir.mkdirs()) {
            Log.e("Launcher.Category", "failed to create database folder");
            return;
        }
        File dbFile = new File(dbDir, "app_category_new.db");
        // The old file is removed before any copy, so if no URI matches, the database file is gone
        // afterwards.
        if (dbFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dbFile.delete();
        }
        // Each URI whose last path segment equals the database file name is copied onto the same
        // target file, in list order.
        for (Uri u : urls) {
            if (TextUtils.equals(u.getLastPathSegment(), dbFile.getName())) {
                try {
                    BackupRestoreHomeService.copyFile(context, u, dbFile);
                    Log.d("Launcher.Backup", "restore file:" + u + " to :" + dbFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empties the category, repository and favorites tables through the provider, then clears the
     * CategorySettingHelper singleton's settings as well.
     */
    public static void reset() {
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        contentResolver.delete(Category.CONTENT_URI, null, null);
        contentResolver.delete(Repository.CONTENT_URI, null, null);
        contentResolver.delete(Favorites.CONTENT_URI, null, null);
        CategorySettingHelper.getInstance().clear();
    }

    /**
     * Joins each element's toString, wrapped in double quotes and separated by commas, for use
     * inside an SQL IN list; for example ids 3 and 7 give "3","7". An empty collection gives an
     * empty builder.
     */
    private static <T> StringBuilder buildString(Collection<T> collection) {
        StringBuilder sb = new StringBuilder();
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T c = iterator.next();
            sb.append("\"");
            sb.append(c.toString());
            sb.append("\"");
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        return sb;
    }

    public static final class Settings {
        private static final Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category");

        /**
         * Invokes the provider method of that name on the base authority URI with no argument and
         * no extras, and returns the provider's bundle.
         */
        public static Bundle call(ContentResolver resolver, String method) {
            return resolver.call(CONTENT_URI, method, null, null);
        }
    }

    public static final class Category {
        static final Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/category");

        /**
         * Maps the built-in category ids, -2 through 11, to the string resources of their display
         * names. Its keys are also the only ids the default-category inserts accept.
         */
        private static final SparseIntArray sDefaultCategoryMap = new SparseIntArray();

        static {
            sDefaultCategoryMap.put(-2, R.string.all_app_category_work);
            sDefaultCategoryMap.put(-1, R.string.all_app_category_personal);
            sDefaultCategoryMap.put(0, R.string.all_app_category_all);
            sDefaultCategoryMap.put(1, R.string.all_app_category_communication);
            sDefaultCategoryMap.put(2, R.string.all_app_category_entertainment);
            sDefaultCategoryMap.put(3, R.string.all_app_category_photography);
            sDefaultCategoryMap.put(4, R.string.all_app_category_tools);
            sDefaultCategoryMap.put(5, R.string.all_app_category_news_reading);
            sDefaultCategoryMap.put(6, R.string.all_app_category_shopping);
            sDefaultCategoryMap.put(7, R.string.all_app_category_games);
            sDefaultCategoryMap.put(8, R.string.all_app_category_lifestyle);
            sDefaultCategoryMap.put(9, R.string.all_app_category_finance_business);
            sDefaultCategoryMap.put(10, R.string.all_app_category_personalization);
            sDefaultCategoryMap.put(11, R.string.all_app_category_knowledge_education);
        }

        /**
         * An id outside the map falls back to the generic default name, so for example id 42 gets
         * a label instead of throwing.
         */
        public static String getDefaultCategoryName(int categoryId) {
            return Application.getInstance().getString(
                    sDefaultCategoryMap.get(categoryId, R.string.all_app_category_default));
        }

        /**
         * Reads every category row into a list. A missing column or a provider error is printed,
         * and whatever rows were read so far are returned.
         */
        static ArrayList<CategoryInfo> getAllCategory(ContentResolver resolver) {
            ArrayList<CategoryInfo> list = new ArrayList<>();
            try (Cursor cursor = resolver.query(CONTENT_URI, null, null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int categoryId = cursor.getInt(cursor.getColumnIndex(Columns.CATEGORY_ID));
                        String name = cursor.getString(cursor.getColumnIndex(Columns.NAME));
                        // Default categories are inserted without a name, so their label is
                        // resolved from the id at read time.
                        if (TextUtils.isEmpty(name)) {
                            name = getDefaultCategoryName(categoryId);
                        }
                        int priority = cursor.getInt(cursor.getColumnIndex(Columns.ORDER));
                        list.add(new CategoryInfo(categoryId, name, priority));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Inserts one built-in category with its order; an id not in the default map throws
         * RuntimeException before any write. Returns true when the provider returns a row URI.
         */
        public static boolean addDefaultAppCategory(ContentResolver resolver, int categoryId, int priority) {
            if (sDefaultCategoryMap.indexOfKey(categoryId) < 0) {
                throw new RuntimeException("please check category id");
            }
            ContentValues values = new ContentValues();
            values.put(Columns.CATEGORY_ID, categoryId);
            values.put(Columns.ORDER, priority);
            return resolver.insert(CONTENT_URI, values) != null;
        }

        /**
         * Bulk-inserts built-in categories with no order value. Every id is checked before the
         * insert, so one unknown id throws and nothing is written. Returns true only when the
         * provider reports a positive inserted count.
         */
        public static boolean addDefaultAppCategory(ContentResolver resolver, HashSet<Integer> set) {
            ArrayList<Integer> array = new ArrayList<>(set);
            ContentValues[] bulkValues = new ContentValues[array.size()];
            for (int i = 0; i < array.size(); i++) {
                int value = array.get(i);
                if (sDefaultCategoryMap.indexOfKey(value) < 0) {
                    throw new RuntimeException("please check category id");
                }
                ContentValues values = new ContentValues();
                values.put(Columns.CATEGORY_ID, value);
                bulkValues[i] = values;
            }
            return resolver.bulkInsert(CONTENT_URI, bulkValues) > 0;
        }

        /**
         * Inserts a category with the caller's id, name and order without checking the id against
         * the defaults, and returns the provider's URI, which may be null.
         */
        public static Uri addCustomAppCategory(ContentResolver resolver, CategoryInfo categoryInfo) {
            ContentValues values = new ContentValues();
            values.put(Columns.CATEGORY_ID, categoryInfo.getCategoryId());
            values.put(Columns.NAME, categoryInfo.getCategoryName());
            values.put(Columns.ORDER, categoryInfo.getPriority());
            return resolver.insert(CONTENT_URI, values);
        }

        /**
         * Sets the order of the rows with this id and rewrites the id column to the same value;
         * returns true when at least one row changed.
         */
        public static boolean updateCategoryOrder(ContentResolver resolver, int categoryId, int priority) {
            ContentValues values = new ContentValues();
            values.put(Columns.CATEGORY_ID, categoryId);
            values.put(Columns.ORDER, priority);
            return resolver.update(CONTENT_URI, values, Columns.CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        /**
         * Works like updateCategoryOrder but writes the name, which then overrides the default
         * resource name in getAllCategory.
         */
        public static boolean updateCategoryName(ContentResolver resolver, int categoryId, String name) {
            ContentValues values = new ContentValues();
            values.put(Columns.CATEGORY_ID, categoryId);
            values.put(Columns.NAME, name);
            return resolver.update(CONTENT_URI, values, Columns.CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        public static boolean removeCategory(ContentResolver resolver, int categoryId) {
            return resolver.delete(CONTENT_URI, Columns.CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        public static void removeEmptyCategory(ContentResolver resolver, Collection<Integer> emptyCategoryIds) {
            // Deletes every category whose id is not in the given collection, so the ids passed in
            // are the ones kept. With an empty collection the clause becomes NOT IN ().
            resolver.delete(CONTENT_URI, Columns.CATEGORY_ID + " NOT IN (" + buildString(emptyCategoryIds) + ")", null);
        }

        private interface Columns {
            String CATEGORY_ID = "categoryId";
            String NAME = "categoryName";
            String ORDER = "categoryOrder";
        }
    }

    public static final class Repository {
        private static final Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/repository");

        /**
         * Replaces a category's package list. The add runs only when the delete count is
         * non-negative, and true means both steps returned non-negative counts.
         */
        static boolean updateRepository(ContentResolver resolver, List<String> packageNames, int categoryId) {
            return removeRepository(resolver, categoryId) >= 0 && addRepository(resolver, packageNames, categoryId) >= 0;
        }

        static int removeRepository(ContentResolver resolver, int categoryId) {
            return resolver.delete(CONTENT_URI, Columns.CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        }

        /**
         * Builds one row per package, all with the same category id, and returns the provider's
         * inserted count.
         */
        static int addRepository(ContentResolver resolver, List<String> packageNames, int categoryId) {

            ContentValues[] values = new ContentValues[packageNames.size()];
            for (int i = 0; i < packageNames.size(); i++) {
                ContentValues value = new ContentValues();
                value.put(Columns.PACKAGE_NAME, packageNames.get(i));
                value.put(Columns.CATEGORY_ID, categoryId);
                values[i] = value;
            }

            return resolver.bulkInsert(CONTENT_URI, values);
        }

        /**
         * Collects the distinct category ids the repository gives a package. Provider errors are
         * printed and yield the ids read so far, possibly none.
         */
        public static HashSet<Integer> getAppCategory(ContentResolver resolver, String packageName) {
            HashSet<Integer> ids = new HashSet<>();
            try (Cursor cursor = resolver.query(CONTENT_URI, null, Columns.PACKAGE_NAME + " =?", new String[]{packageName}, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(cursor.getColumnIndex(Columns.CATEGORY_ID)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ids;
        }

        private interface Columns {
            String PACKAGE_NAME = "packageName";
            String CATEGORY_ID = "categoryId";
        }
    }

    public static final class Favorites {
        private static final Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.category/favorites");

        /**
         * Deletes every favorites row for the category across all components; returns true when
         * any row was removed.
         */
        public static boolean removeAppCategoryConfig(ContentResolver resolver, int categoryId) {
            return resolver.delete(CONTENT_URI, Columns.CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)}) > 0;
        }

        /**
         * Removes only the one component-to-category row, matched on the key's string form.
         */
        public static boolean removeAppCategoryConfig(ContentResolver resolver, ComponentKey componentKey, int categoryId) {
            return resolver.delete(CONTENT_URI, Columns.COMPONENT_KEY + " = ? and " + Columns.CATEGORY_ID + " = ?",
                    new String[]{componentKey.toString(), String.valueOf(categoryId)}) > 0;
        }

        /**
         * Drops all category rows of one component.
         */
        static boolean removeAppCategoryConfig(ContentResolver resolver, ComponentKey componentKey) {
            return resolver.delete(CONTENT_URI, Columns.COMPONENT_KEY + " = ?", new String[]{componentKey.toString()}) > 0;
        }

        public static boolean addAppCategoryConfig(ContentResolver resolver, ComponentKey componentKey, int category) {
            return addAppCategoryConfig(resolver, componentKey.toString(), category);
        }

        /**
         * Files the component key string under one category; returns true when the provider
         * returns a row URI.
         */
        public static boolean addAppCategoryConfig(ContentResolver resolver, String componentKey, int categoryId) {
            ContentValues values = new ContentValues();
            values.put(Columns.COMPONENT_KEY, componentKey);
            values.put(Columns.CATEGORY_ID, categoryId);
            return resolver.insert(CONTENT_URI, values) != null;
        }

        /**
         * Writes one row per category id in the set, each with the same component key; the set
         * keeps the ids distinct.
         */
        public static boolean addAppCategoryConfig(ContentResolver resolver, ComponentKey componentKey, HashSet<Integer> set) {
            ArrayList<Integer> array = new ArrayList<>(set);
            ContentValues[] bulkValues = new ContentValues[array.size()];
            for (int i = 0; i < array.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(Columns.COMPONENT_KEY, componentKey.toString());
                values.put(Columns.CATEGORY_ID, array.get(i));
                bulkValues[i] = values;
            }
            return resolver.bulkInsert(CONTENT_URI, bulkValues) > 0;
        }

        /**
         * Files the app under the categories that the repository gives its package, as the first
         * drawer load does, adding those categories where they are missing.
         */
        public static void autoAddToDefaultCategory(ContentResolver resolver, AppInfo info) {
            com.miui.home.model.core.LauncherCategory launcherCategory = com.miui.home.model.core.LauncherCategory.getInstance();
            HashSet<Integer> categories = launcherCategory.getRepository().getAppCategory(resolver, info.getPackageName());
            launcherCategory.getCategory().addDefaultAppCategory(resolver, categories);
            addAppCategoryConfig(resolver, info.toComponentKey(), categories);
        }

        /**
         * Reads the distinct category ids filed for a component. Errors are printed and the ids
         * read so far are returned, as in the other queries.
         */
        static HashSet<Integer> getAppCategoryConfig(ContentResolver resolver, ComponentKey componentKey) {
            HashSet<Integer> ids = new HashSet<>();
            try (Cursor cursor = resolver.query(CONTENT_URI, null, Columns.COMPONENT_KEY + " = ?", new String[]{componentKey.toString()}, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(cursor.getColumnIndex(Columns.CATEGORY_ID)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ids;
        }

        /**
         * Keeps favorites rows only for the components of the given apps. The keys are
         * deduplicated in a set and quoted by buildString, then every row whose key is not among
         * them is deleted.
         */
        public static void removeInvalidateConfig(ContentResolver contentResolver, Collection<AppInfo> appInfoList) {
            HashSet<ComponentKey> componentKeys = new HashSet<>();
            for (AppInfo appInfo : appInfoList) {
                componentKeys.add(appInfo.toComponentKey());
            }
            contentResolver.delete(CONTENT_URI, Columns.COMPONENT_KEY + " NOT IN (" + buildString(componentKeys) + ")", null);
        }

        private interface Columns {
            String CATEGORY_ID = "categoryId";
            String COMPONENT_KEY = "componentKey";
        }
    }
}
