/*
 * Describes one package's hover-mode settings: an application name, activity names, a touch-panel
 * flag, a long disable version code and a views string. Instances come from Builder, which refuses
 * a missing package name, or are rebuilt from a Parcel, and setters can still change them
 * afterwards. writeToParcel and the Parcel constructor must keep the same field order: package,
 * application name, activities, touch flag, version code, views.
 */
package android.hovermode;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Arrays;

public class HoverModeInfo implements Parcelable {
    public static final Creator<HoverModeInfo> CREATOR = new Creator<HoverModeInfo>() {
        public HoverModeInfo createFromParcel(Parcel parcel) {
            return new HoverModeInfo(parcel);
        }

        public HoverModeInfo[] newArray(int size) {
            return new HoverModeInfo[size];
        }
    };
    private static final String TAG = "HoverModeInfo";
    private ArrayList<String> mActivities;
    private String mApplicationName;
    /**
     * Long.MAX_VALUE means no value was set, and toString leaves the field out in that case.
     */
    private long mDisableVersionCode;
    private boolean mEnableTouchPanel;
    private String mPackageName;
    private String mViews;

    /**
     * Collects field values until build; defaults are an empty activity list, touch panel off and
     * Long.MAX_VALUE for the version code.
     */
    public static class Builder {
        ArrayList<String> mActivities = new ArrayList<>();
        public String mApplicationName;
        long mDisableVersionCode = Long.MAX_VALUE;
        boolean mEnableTouchPanel = false;
        public String mPackageName;
        public String mViews;

        public Builder setPackageName(String pkgName) {
            this.mPackageName = pkgName;
            return this;
        }

        public Builder setApplicationName(String applicationName) {
            this.mApplicationName = applicationName;
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the Builder
         * and in any object built from it.
         */
        public Builder setActivities(ArrayList<String> activities) {
            this.mActivities = activities;
            return this;
        }

        public Builder setEnableTouchPanel(boolean enableTouchPanel) {
            this.mEnableTouchPanel = enableTouchPanel;
            return this;
        }

        public Builder setDisableVersionCode(long disableVersionCode) {
            this.mDisableVersionCode = disableVersionCode;
            return this;
        }

        public Builder setViews(String views) {
            this.mViews = views;
            return this;
        }

        /**
         * Returns null, after a warning log, when no package name was set; every other field may
         * stay at its default or null.
         */
        public HoverModeInfo build() {
            if (this.mPackageName == null) {
                Slog.w(TAG, "package name is null, pls check");
                return null;
            }
            return new HoverModeInfo(this);
        }
    }

    public int describeContents() {
        return 0;
    }

    public String getApplicationName() {
        return this.mApplicationName;
    }

    public ArrayList<String> getActivities() {
        return this.mActivities;
    }

    public boolean isEnableTouchPanel() {
        return this.mEnableTouchPanel;
    }

    public long getDisableVersionCode() {
        return this.mDisableVersionCode;
    }

    public String getViews() {
        return this.mViews;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    private HoverModeInfo() {
    }

    /**
     * Prints only the touch flag, version code, activities and views; the package and application
     * names are not included.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("HoverModeInfo{");
        stringBuilder.append("mEnableTouchPanel=");
        stringBuilder.append(this.mEnableTouchPanel);
        // A version code left at the Long.MAX_VALUE default is skipped, so 100 prints as ",
        // mDisableVersionCode=100" and the default prints nothing.
        if (this.mDisableVersionCode != Long.MAX_VALUE) {
            stringBuilder.append(", mDisableVersionCode=");
            stringBuilder.append(this.mDisableVersionCode);
        }
        stringBuilder.append(", mActivities=");
        stringBuilder.append(Arrays.toString(this.mActivities.toArray()));
        stringBuilder.append(", mViews=");
        stringBuilder.append(this.mViews);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, and the touch flag comes back
     * true for any nonzero byte.
     */
    private HoverModeInfo(Parcel parcel) {
        this.mPackageName = parcel.readString16NoHelper();
        this.mApplicationName = parcel.readString16NoHelper();
        this.mActivities = parcel.createStringArrayList();
        this.mEnableTouchPanel = parcel.readByte() != (byte) 0;
        this.mDisableVersionCode = parcel.readLong();
        this.mViews = parcel.readString16NoHelper();
    }

    /**
     * Copies references, so the new object shares the Builder's activity list.
     */
    private HoverModeInfo(Builder builder) {
        this.mPackageName = builder.mPackageName;
        this.mApplicationName = builder.mApplicationName;
        this.mActivities = builder.mActivities;
        this.mEnableTouchPanel = builder.mEnableTouchPanel;
        this.mDisableVersionCode = builder.mDisableVersionCode;
        this.mViews = builder.mViews;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString16NoHelper(this.mPackageName);
        parcel.writeString16NoHelper(this.mApplicationName);
        parcel.writeStringList(this.mActivities);
        parcel.writeByte((byte) (this.mEnableTouchPanel ? 1 : 0));
        parcel.writeLong(this.mDisableVersionCode);
        parcel.writeString16NoHelper(this.mViews);
    }

    /**
     * These setters change an instance after it is built, with no checks on the values.
     */
    public void setEnableTouch(boolean support) {
        this.mEnableTouchPanel = support;
    }

    public void setDisableVersionCode(long disableVersionCode) {
        this.mDisableVersionCode = disableVersionCode;
    }

    public void setActivities(ArrayList<String> activities) {
        this.mActivities = activities;
    }

    public void setViews(String views) {
        this.mViews = views;
    }
}
