/*
 * Holds one package's aspect-ratio settings and carries them across binder calls as a Parcelable:
 * package and application name, ratio, gravity, scale mode, and the ratio that was in effect
 * before the last change. Instances come from the Builder, a copy constructor, several convenience
 * constructors or a Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: package name, application name, scale mode, ratio, gravity, last ratio.
 * setAspectRatio keeps the replaced value in mLastAspectRatio so it can be read back later. Static
 * helpers turn scale modes and ratios into strings and check scale-mode strings.
 */
package android.sizecompat;

import android.annotation.IntDef;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Slog;
import android.view.Gravity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AspectRatioInfo implements Parcelable {
    private static final String TAG = "AspectRatioInfo";
    public String mPkgName;
    public String mApplicationName;
    public float mAspectRatio;
    public int mGravity;
    private int mScaleMode = SCALE_MODE_UNDEFINED;
    /**
     * Starts as UNDEFINED (-1) and changes only through setAspectRatio, the Parcel constructor or
     * the copy constructor; the Builder and the convenience constructors leave it at -1.
     */
    public float mLastAspectRatio = UNDEFINED;

    // if not set ratio, or set the ratio to RATIO_UNDEFINED, means full screen
    public final static float RATIO_FULLSCREEN = 0f;
    /**
     * getRatioStr compares the ratio with this and RATIO_16_TO_9 using exact float equality, so
     * only a bit-identical value gets the 4:3 or 16:9 label.
     */
    public final static float RATIO_4_TO_3 = 1.3333333f;
    public final static float RATIO_16_TO_9 = 16f / 9f;
    public final static float RATIO_FOR_FLIP_FOLDED = 1.7206428f;
    public final static float RATIO_UNDEFINED = -1f;

    /**
     * Same value as RATIO_UNDEFINED; it is the initial last ratio and the ratio that the (pkgName,
     * applicationName) constructor passes on.
     */
    public final static float UNDEFINED = -1f;

    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_TOP = Gravity.TOP;
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;
    public static final int DEFAULT_GRAVITY = Gravity.CENTER;

    /**
     * Flips enabled by app config.
     */
    public static final int FLIP_METADATA_UNDEFIND = -1;
    public static final int FLIP_FULL_SCREEN = 0;
    public static final int FLIP_MIUI_SIZE_COMPAT = 1;
    public static final int FLIP_MIUI_SIZE_COMPAT_SCALE = 2;

    // use app sizeCompat default settings
    public static final int SCALE_MODE_UNDEFINED = 0;
    public static final int SCALE_MODE_LANDSCAPE = 1;
    public static final int SCALE_MODE_PORTRAIT = 2;
    // force to disable aspectRatio
    public static final int SCALE_MODE_DISABLE = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = false,
            value = {
                    SCALE_MODE_UNDEFINED,
                    SCALE_MODE_LANDSCAPE,
                    SCALE_MODE_PORTRAIT,
                    SCALE_MODE_DISABLE
            })
    public @interface ScaleMode {
    }

    /**
     * Fields start at empty names, RATIO_UNDEFINED, DEFAULT_GRAVITY and SCALE_MODE_UNDEFINED, so
     * build() with no setters yields those values with a last ratio of UNDEFINED.
     */
    public static class Builder {
        public String mPkgName = "";
        public float mAspectRatio = RATIO_UNDEFINED;
        public String mApplicationName = "";
        public int mGravity = DEFAULT_GRAVITY;
        private int mScaleMode = SCALE_MODE_UNDEFINED;

        public Builder setPackageName(String pkgName) {
            mPkgName = pkgName;
            return this;
        }

        public Builder setApplicationName(String applicationName) {
            mApplicationName = applicationName;
            return this;
        }

        /**
         * The boxed Float is unboxed on assignment, so passing null throws NullPointerException
         * here rather than in build().
         */
        public Builder setAspectRatio(Float aspectRatio) {
            mAspectRatio = aspectRatio;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setScaleMode(@ScaleMode int scaleMode) {
            mScaleMode = scaleMode;
            return this;
        }

        public AspectRatioInfo build() {
            return new AspectRatioInfo(this);
        }
    }

    @IntDef(flag = true,
            value = {
                    GRAVITY_TOP,
                    GRAVITY_CENTER,
                    GRAVITY_BOTTOM,
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectGravity {
    }

    /**
     * Leaves both names null, ratio and gravity at 0, scale mode undefined and last ratio at -1; a
     * ratio of 0 equals RATIO_FULLSCREEN, and gravity 0 makes isGravityEffect return false.
     */
    public AspectRatioInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later read onto the wrong field.
     */
    public AspectRatioInfo(Parcel parcel) {
        mPkgName = parcel.readString();
        mApplicationName = parcel.readString();
        mScaleMode = parcel.readInt();
        mAspectRatio = parcel.readFloat();
        mGravity = parcel.readInt();
        mLastAspectRatio = parcel.readFloat();
    }

    /**
     * mLastAspectRatio is not taken from the builder, so it stays UNDEFINED.
     */
    public AspectRatioInfo(Builder builder) {
        mPkgName = builder.mPkgName;
        mApplicationName = builder.mApplicationName;
        mAspectRatio = builder.mAspectRatio;
        mGravity = builder.mGravity;
        mScaleMode = builder.mScaleMode;
    }

    public AspectRatioInfo(AspectRatioInfo preference) {
        mPkgName = preference.mPkgName;
        mApplicationName = preference.mApplicationName;
        mScaleMode = preference.mScaleMode;
        mAspectRatio = preference.mAspectRatio;
        mGravity = preference.mGravity;
        mLastAspectRatio = preference.mLastAspectRatio;
    }

    /**
     * In this form the application name stays null, whereas the two-argument (pkgName,
     * aspectRatio) overload below passes an empty string; scale mode and last ratio keep their
     * undefined defaults.
     */
    public AspectRatioInfo(String pkgName, float aspectRatio, int gravity) {
        mPkgName = pkgName;
        mAspectRatio = aspectRatio;
        mGravity = gravity;
    }

    public AspectRatioInfo(String pkgName, String applicationName, float aspectRatio, int gravity) {
        mPkgName = pkgName;
        mApplicationName = applicationName;
        mAspectRatio = aspectRatio;
        mGravity = gravity;
    }

    public AspectRatioInfo(String pkgName, float aspectRatio) {
        this(pkgName, "", aspectRatio);
    }

    /**
     * Chains through the three-argument overload, ending with ratio UNDEFINED (-1) and
     * DEFAULT_GRAVITY.
     */
    public AspectRatioInfo(String pkgName, String applicationName) {
        this(pkgName, applicationName, UNDEFINED);
    }

    public AspectRatioInfo(String pkgName, String applicationName, float aspectRatio) {
        this(pkgName, applicationName, aspectRatio, DEFAULT_GRAVITY);
    }

    public static final Creator<AspectRatioInfo> CREATOR = new Creator<AspectRatioInfo>() {
        @Override
        public AspectRatioInfo createFromParcel(Parcel parcel) {
            return new AspectRatioInfo(parcel);
        }

        @Override
        public AspectRatioInfo[] newArray(int size) {
            return new AspectRatioInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeString(mApplicationName);
        dest.writeInt(mScaleMode);
        dest.writeFloat(mAspectRatio);
        dest.writeInt(mGravity);
        dest.writeFloat(mLastAspectRatio);
    }

    /**
     * Gravity.CENTER sets both center bits, so the mask is CENTER | TOP | BOTTOM, and any value
     * sharing a bit with it counts: 0 gives false, while Gravity.TOP or Gravity.CENTER_VERTICAL
     * gives true.
     */
    public static boolean isGravityEffect(int gravity) {
        return (gravity & (Gravity.CENTER | Gravity.TOP | Gravity.BOTTOM)) != 0;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * A stored 0 is reported as -1. For example, an info from the no-argument constructor (ratio
     * 0) that then gets setAspectRatio(1.5f) reports -1 here, not 0.
     */
    public float getLastAspectRatio() {
        return mLastAspectRatio == 0f ? -1f : mLastAspectRatio;
    }

    /**
     * @param aspectRatio -1 means not valid for setup
     */
    public void setAspectRatio(float aspectRatio) {
        // Runs on every call even when the value is unchanged: setAspectRatio(1.5f) twice leaves
        // both fields at 1.5f and loses the earlier previous ratio.
        mLastAspectRatio = mAspectRatio;
        mAspectRatio = aspectRatio;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    /**
     * Zero and negative ratios, including UNDEFINED, return the fixed full-screen label. Anything
     * that is not exactly one of the two constants prints as a raw float, so 2.0f gives "2.0".
     */
    public String getRatioStr() {
        if (mAspectRatio <= 0) {
            return "全屏";
        } else if (mAspectRatio == RATIO_4_TO_3) {
            return "4:3";
        } else if (mAspectRatio == RATIO_16_TO_9) {
            return "16:9";
        } else {
            return String.valueOf(mAspectRatio);
        }
    }

    /**
     * Unknown values fall back to the decimal number, so 7 gives "7".
     */
    public static String parseScaleModeStr(int gravity) {
        switch (gravity) {
            case SCALE_MODE_UNDEFINED:
                return "SCALE_MODE_UNDEFINED";
            case SCALE_MODE_LANDSCAPE:
                return "SCALE_MODE_LANDSCAPE";
            case SCALE_MODE_PORTRAIT:
                return "SCALE_MODE_PORTRAIT";
            case SCALE_MODE_DISABLE:
                return "SCALE_MODE_DISABLE";
            default:
                return Integer.toString(gravity);
        }
    }

    /**
     * Accepts only a decimal string naming one of the four SCALE_MODE constants. "2" is true and
     * "4" is false; null or "" return false without parsing; "abc" is logged as an error and
     * returns false.
     */
    public static boolean isValidScaleModeStr(String ScaleModeStr) {
        if (TextUtils.isEmpty(ScaleModeStr)) {
            return false;
        }
        try {
            int ScaleMode = Integer.parseInt(ScaleModeStr);
            switch (ScaleMode) {
                case SCALE_MODE_UNDEFINED:
                case SCALE_MODE_LANDSCAPE:
                case SCALE_MODE_PORTRAIT:
                case SCALE_MODE_DISABLE:
                    return true;
                default:
                    return false;
            }
        } catch (NumberFormatException e) {
            Slog.e(TAG, "invalid number " + ScaleModeStr, e);
            return false;
        }
    }

    /**
     * The scale mode is shown by name through parseScaleModeStr, while gravity and the ratios are
     * printed as raw numbers.
     */
    @Override
    public String toString() {
        return "AspectRatioInfo{" +
                "mPkgName='" + mPkgName + '\'' +
                "mApplicationName='" + mApplicationName + "\', " +
                "mScaleMode=" + parseScaleModeStr(mScaleMode) +
                ", mAspectRatio=" + mAspectRatio +
                ", mLastAspectRatio= " + mLastAspectRatio +
                ", mGravity=" + mGravity +
                '}';
    }
}
