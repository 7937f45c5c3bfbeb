/*
 * Decides whether list-view prefetch optimization applies to a given package name and version.
 * When the system property persist.sys.enable_abslistview_prefetch is true, the constructor merges
 * entries from three sources in order: a framework string-array resource, a JSON string in system
 * settings, and a debug system property. Entries are keyed by package name only, so a package from
 * a later source replaces the earlier entry, versions and all. checkOptimizationShouldBeEnable
 * then scans the merged set. When the property is false, nothing is loaded and every check returns
 * false.
 */
package android.widget;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsListViewOptimizationHelper {
    private static final String TAG = "AbsListViewOptimizationHelper";
    private static final boolean DEBUG = false;
    /**
     * Read once in the static block when the class is initialized, so later changes to the
     * property are not picked up by this class.
     */
    private static final boolean ENABLE_ABSLISTVIEW_PREFETCH;
    /**
     * Merged entries from all sources. Because equality uses only the package name, the set holds
     * at most one entry per package.
     */
    private final CoverHashSet<PackageInfo> mAllPackageInfo = new CoverHashSet<>();

    static {
        ENABLE_ABSLISTVIEW_PREFETCH = SystemProperties.getBoolean("persist.sys.enable_abslistview_prefetch", false);
    }

    public AbsListViewOptimizationHelper(Context context) {
        initIfNeed(context);
    }

    /**
     * An exception from any source skips the remaining sources but keeps what was already merged,
     * so construction does not throw from loading.
     */
    private void initIfNeed(Context context) {
        if (ENABLE_ABSLISTVIEW_PREFETCH) {
            try {
                tryLoadPkgInfoFromDataSource(context);
            } catch (Exception e) {
                Log.e(TAG, "loadData err: " + e);
            }
        }
    }

    /**
     * Sources are merged in the order listed, so the debug property overrides settings, which
     * override the resource. For example, if the resource gives pkg -> [all] and settings give pkg
     * -> [7.0], the merged set keeps pkg -> [7.0], and version 8.0 no longer matches.
     */
    private void tryLoadPkgInfoFromDataSource(Context context) {
        List<DataSource> roles = Arrays.asList(new XMLDataSource(), new CloudControlDataSource(),
                new PropDebugDataSource());
        roles.forEach((role) -> mAllPackageInfo.addAll(role.loadData(context)));
        printLogIfDebug();
    }

    private void printLogIfDebug() {
    }

    /**
     * Returns true on the first entry whose package equals pkgName and whose versions contain
     * version or the literal all. Since each package appears once, at most one entry can match.
     */
    public boolean checkOptimizationShouldBeEnable(String pkgName, String version) {
        boolean hit = false;
        if (ENABLE_ABSLISTVIEW_PREFETCH) {
            for (Iterator<PackageInfo> iterator = mAllPackageInfo.iterator(); iterator.hasNext() && !hit;) {
                PackageInfo info = iterator.next();
                hit = info.check(pkgName, version);
            }
        }
        return hit;
    }

    /**
     * Every package named in the resource array is enabled for all versions.
     */
    private class XMLDataSource extends DataSource {
        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> set = new CoverHashSet<>();
            String[] pkgList = context.getResources().getStringArray(
                    com.android.internal.R.array.abslistview_target_package);
            for (String pkg : pkgList) {
                PackageInfo pkgInfo = new PackageInfo(pkg, Arrays.asList(PackageInfo.ALL_VERSIONS_ENABLE));
                set.add(pkgInfo);
            }
            return set;
        }
    }

    private class CloudControlDataSource extends DataSource {
        private static final String CLOUD_PACKAGE_TAG = "package";
        private static final String CLOUD_VERSION_TAG = "version";

        /**
         * DATA_CACHE json structure:
         * [ 
         *     {
         *         "package" : "com.tencent.mm", "version" : [ "7.0", "8.0" ]
         *     },
         *     {
         *         "package" : "AABB", "version" : [ "3.0", "5.0" ]
         *     }
         * ]
         */
        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> set = new CoverHashSet<>();
            // A missing or empty setting yields an empty set, which leaves entries from the
            // resource untouched.
            String packagesData = Settings.System.getString(context.getContentResolver(),
                    "abslistview_opt_cloud");
            if (TextUtils.isEmpty(packagesData)) {
                return set;
            }

            // A parse error on any element, such as a non-object element or a missing key, jumps
            // to the catch and ends the loop. Entries added before it are still returned.
            try {
                JSONArray packagesArray = new JSONArray(packagesData);
                for (int i = 0; i < packagesArray.length(); i++) {
                    JSONObject packagesObject = (JSONObject) packagesArray.get(i);
                    if (packagesObject == null) {
                        continue;
                    }

                    String packageName = packagesObject.getString(CLOUD_PACKAGE_TAG);
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    JSONArray versionsArray = packagesObject.getJSONArray(CLOUD_VERSION_TAG);
                    if (versionsArray == null || versionsArray.length() == 0) {
                        continue;
                    }

                    // Blank version strings are dropped. If all are blank, the entry is still
                    // added with an empty list; it matches no version and replaces any earlier
                    // entry for that package.
                    List<String> versions = new ArrayList<>(versionsArray.length());
                    for (int j = 0; j < versionsArray.length(); j++) {
                        String value = versionsArray.getString(j);
                        if (!TextUtils.isEmpty(value)) {
                            versions.add(value);
                        }
                    }
                    set.add(new PackageInfo(packageName, versions));
                }

            } catch (Exception e) {
                Log.e(TAG, "parse settings data fail, " + packagesData);
            }
            return set;
        }
    }

    /**
     * Parses persist.sys.abslistview_prefetch_packages, formatted as name#v1,v2 entries separated
     * by a bar. For example, a#1.0,2.0|b#all gives a -> [1.0, 2.0] and b -> [all].
     */
    private class PropDebugDataSource extends DataSource {
        private static final String PROP_PACKAGE_SEPARATOR = "\\|";
        private static final String PROP_VERSIONS_SEPARATOR = ",";
        private static final String PROP_NAME_VERSION_SEPARATOR = "#";
        private static final String DEBUG_PACKAGES = SystemProperties.get("persist.sys.abslistview_prefetch_packages",
                "");

        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> set = new CoverHashSet<>();
            // The separator is a regex, hence the escaped bar. An empty property splits into one
            // empty string, which the length check below skips.
            String[] pkgList = DEBUG_PACKAGES.split(PROP_PACKAGE_SEPARATOR);
            for (int i = 0; i < pkgList.length; i++) {
                // An entry with no # (or a trailing one) or with more than one # does not split
                // into exactly two parts and is ignored.
                String[] pkgNameAndVersions = pkgList[i].split(PROP_NAME_VERSION_SEPARATOR);
                if (pkgNameAndVersions == null || pkgNameAndVersions.length != 2) {
                    continue;
                }

                String pkgName = pkgNameAndVersions[0].trim();
                String versions = pkgNameAndVersions[1].trim();
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(versions)) {
                    continue;
                }

                // Only the whole versions string is trimmed, so spaces around commas stay in the
                // individual versions and would have to match the version name exactly.
                String[] versionsArr = versions.split(PROP_VERSIONS_SEPARATOR);
                if (versionsArr == null || versionsArr.length == 0) {
                    continue;
                }

                PackageInfo packageInfo = new PackageInfo(pkgName, Arrays.asList(versionsArr));
                set.add(packageInfo);
            }
            return set;
        }
    }

    /**
     * Template for the sources: loadData calls the subclass's loadDataInner and logs the result at
     * info level under the subclass's simple name.
     */
    private abstract class DataSource {
        public CoverHashSet<PackageInfo> loadData(Context context) {
            CoverHashSet<PackageInfo> pkgInfo = loadDataInner(context);
            String rolerName = this.getClass().getSimpleName();
            logResult(rolerName, pkgInfo);
            return pkgInfo;
        }

        protected abstract CoverHashSet<PackageInfo> loadDataInner(Context context);

        private void logResult(String roler, Set<PackageInfo> pkgInfo) {
            StringBuilder builder = new StringBuilder();
            builder.append("DataSource - ").append(roler).append(", loadData: ");
            pkgInfo.forEach(builder::append);
            Log.i(TAG, builder.toString());
        }
    }

    /**
     * Equality and hash use only mPackageName, which is what lets the set replace entries by
     * package while their versions differ.
     */
    private class PackageInfo {
        public static final String ALL_VERSIONS_ENABLE = "all";
        private String mPackageName;
        private List<String> mVersions;

        public PackageInfo(String packageName, List<String> versions) {
            mPackageName = packageName;
            mVersions = versions;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public List<String> getVersions() {
            return mVersions;
        }

        public boolean check(String packageName, String version) {
            return comparePackageName(packageName) && containsVersion(version);
        }

        private boolean containsVersion(String version) {
            // A null list never matches. The literal all matches any version passed in, including
            // null.
            return mVersions != null && (mVersions.contains(ALL_VERSIONS_ENABLE) || mVersions.contains(version));
        }

        private boolean comparePackageName(String packageName) {
            return mPackageName == null ? false : mPackageName.equals(packageName);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || this.getClass() != obj.getClass()) {
                return false;
            }

            PackageInfo pkg = (PackageInfo) obj;
            return mPackageName.equals(pkg.getPackageName());
        }

        @Override
        public int hashCode() {
            return mPackageName.hashCode();
        }

        @Override
        public String toString() {
            return mPackageName + " -> " + (mVersions != null ? mVersions.toString() : "");
        }
    }

    /**
     * HashSet.add keeps the existing element when an equal one is present, so both methods remove
     * it first. That way the newly added element, with its own versions, wins.
     */
    private class CoverHashSet<T> extends HashSet<T> {
        @Override
        public boolean add(T e) {
            if (contains(e)) {
                remove(e);
            }
            return super.add(e);
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            Iterator<? extends T> iterator = c.iterator();
            while (iterator.hasNext()) {
                T next = iterator.next();
                if (contains(next)) {
                    remove(next);
                }
            }

            return super.addAll(c);
        }
    }
}
