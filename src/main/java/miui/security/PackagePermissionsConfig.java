/*
 * Parcelable holder for three per-package maps: permission name to boolean, app-op code to
 * integer, and permission name to long flags. Callers fill the maps through the getters, which
 * return the live mutable maps. The parcel constructor reads the maps back in the same order that
 * writeToParcel writes them.
 */
package miui.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PackagePermissionsConfig implements Parcelable {
    private final Map<String, Boolean> mPermissionsMap = new HashMap<>();
    private final Map<Integer, Integer> mAppOpsMap = new HashMap<>();
    private final Map<String, Long> mPermissionFlags = new HashMap<>();

    public PackagePermissionsConfig() {
    }

    /**
     * The reads must mirror the write order exactly, because reordering either side would load
     * data into the wrong map or fail the typed key and value reads.
     */
    protected PackagePermissionsConfig(Parcel in) {
        in.readMap(mPermissionsMap, this.getClass().getClassLoader(), String.class, Boolean.class);
        in.readMap(mAppOpsMap, this.getClass().getClassLoader(), Integer.class, Integer.class);
        in.readMap(mPermissionFlags, this.getClass().getClassLoader(), String.class, Long.class);
    }

    public static final Creator<PackagePermissionsConfig> CREATOR = new Creator<PackagePermissionsConfig>() {
        @Override
        public PackagePermissionsConfig createFromParcel(Parcel in) {
            return new PackagePermissionsConfig(in);
        }

        @Override
        public PackagePermissionsConfig[] newArray(int size) {
            return new PackagePermissionsConfig[size];
        }
    };

    /**
     * Returns the backing map itself, so edits made through it change what writeToParcel sends.
     */
    public Map<Integer, Integer> getAppOpsMap() {
        return mAppOpsMap;
    }

    public Map<String, Boolean> getPermissionsMap() {
        return mPermissionsMap;
    }

    public Map<String, Long> getPermissionFlags() {
        return mPermissionFlags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mPermissionsMap);
        dest.writeMap(mAppOpsMap);
        dest.writeMap(mPermissionFlags);
    }

}
