/*
 * Parcelable tally of app-op usage for one package and uid, split into allowed and non-allowed
 * counts per op. addUsage stamps the record with the time of its first use and adds to the counts.
 * isCurMin then tells whether that first use fell in the current wall-clock minute. Identity is
 * package plus uid only.
 */
package miui.security;

import android.annotation.NonNull;
import android.app.AppOpsManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import java.util.Objects;

public class PermissionUsageInfo implements Parcelable {

    private final String pkgName;
    private final int uid;
    private final SparseIntArray mOpAllowCount;
    private final SparseIntArray mOpIgnoreCount;
    /**
     * Zero means no usage has been added yet. Only the first addUsage call or unparceling sets it.
     */
    private long timeStamp;
    private static final long ONE_MINUTE = 60000;

    public PermissionUsageInfo(@NonNull String pkgName, int uid) {
        this.pkgName = pkgName;
        this.uid = uid;
        this.mOpAllowCount = new SparseIntArray();
        this.mOpIgnoreCount = new SparseIntArray();
    }

    /**
     * The field order must match writeToParcel: uid, name, timestamp, then the allow array and the
     * ignore array.
     */
    private PermissionUsageInfo(Parcel source) {
        this.uid = source.readInt();
        this.pkgName = source.readString();
        this.timeStamp = source.readLong();
        this.mOpAllowCount = source.readSparseIntArray();
        this.mOpIgnoreCount = source.readSparseIntArray();
    }

    public void addUsage(int op, int mode, int count) {
        // Only the first call sets the timestamp, so later additions never move the record into a
        // newer minute.
        if (this.timeStamp == 0) {
            this.timeStamp = System.currentTimeMillis();
        }
        // Any mode other than MODE_ALLOWED, such as MODE_ERRORED or MODE_DEFAULT, is counted in
        // the ignore array.
        SparseIntArray array = (mode == AppOpsManager.MODE_ALLOWED
                ? this.mOpAllowCount
                : this.mOpIgnoreCount);
        // Adds to any existing count. For example, two calls for op 3 with counts 2 and 5 leave 7
        // in that slot. count is not checked, so a negative value lowers the total.
        int existCount = array.get(op, 0);
        array.put(op, existCount + count);
    }

    /**
     * Compares minute buckets since the epoch, not elapsed time. A stamp of 119999 ms is in bucket
     * 1 and a check at 120001 ms is in bucket 2, so the result is false even though only 2 ms
     * passed.
     */
    public boolean isCurMin() {
        return this.timeStamp != 0
                && this.timeStamp / ONE_MINUTE == System.currentTimeMillis() / ONE_MINUTE;
    }

    public int getUid() {
        return uid;
    }

    public @NonNull String getPkgName() {
        return pkgName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns the live array, so changes made by a caller alter this record and what it parcels.
     */
    public @NonNull SparseIntArray getOpAllowCount() {
        return mOpAllowCount;
    }

    public @NonNull SparseIntArray getOpIgnoreCount() {
        return mOpIgnoreCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionUsageInfo that = (PermissionUsageInfo) o;
        // Counts and timestamp are ignored, which keeps equals consistent with hashCode, so
        // records with different tallies still compare equal.
        return uid == that.uid && Objects.equals(pkgName, that.pkgName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, pkgName);
    }

    @Override
    public String toString() {
        return this.pkgName + "_" + this.uid + " @ " + this.timeStamp;
    }

    public static final Creator<PermissionUsageInfo> CREATOR = new Creator<PermissionUsageInfo>() {
        @Override
        public PermissionUsageInfo createFromParcel(Parcel source) {
            return new PermissionUsageInfo(source);
        }

        @Override
        public PermissionUsageInfo[] newArray(int size) {
            return new PermissionUsageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.pkgName);
        dest.writeLong(this.timeStamp);
        dest.writeSparseIntArray(this.mOpAllowCount);
        dest.writeSparseIntArray(this.mOpIgnoreCount);
    }
}
