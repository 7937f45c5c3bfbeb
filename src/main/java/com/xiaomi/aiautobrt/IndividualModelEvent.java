/*
 * Holds one sample of brightness features and carries it between processes as a Parcelable. The
 * sample has eight floats (current brightness and its span, ambient lux and its span, a default
 * config brightness, app category, orientation and a mixed orientation-app value) plus a long
 * timestamp. Instances come from the full constructor, from the Builder, or from a Parcel through
 * CREATOR, and no method changes a field after construction. isValidEvent requires every float
 * feature to lie in [0, 1], while isValidRawEvent only rejects NaN, so callers choose the check by
 * whether values are expected in the unit range.
 */
package com.xiaomi.aiautobrt;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Slog;

public class IndividualModelEvent implements Parcelable {
    private static final String TAG = "IndividualModelEvent";

    private float mCurrentBrightness;
    private float mCurrentBrightnessSpan;
    private float mAmbientLux;
    private float mAmbientLuxSpan;
    private float mDefaultConfigBrightness;
    private float mAppCategoryId;
    private float mOrientation;
    private float mMixedOrientationApp;
    private long mTimeStamp;

    public IndividualModelEvent() {

    }

    /**
     * Stores the arguments as given without any validation, so NaN or out-of-range values are only
     * caught later by the isValid methods.
     */
    public IndividualModelEvent(float currentBrightness, float currentBrightnessSpan, float ambientLux, float ambientLuxSpan,
                                float defaultConfigBrightness, float appCategoryId, float orientation, float mixedOrientationApp, long timeStamp) {
        this.mCurrentBrightness = currentBrightness;
        this.mCurrentBrightnessSpan = currentBrightnessSpan;
        this.mAmbientLux = ambientLux;
        this.mAmbientLuxSpan = ambientLuxSpan;
        this.mDefaultConfigBrightness = defaultConfigBrightness;
        this.mAppCategoryId = appCategoryId;
        this.mOrientation = orientation;
        this.mMixedOrientationApp = mixedOrientationApp;
        this.mTimeStamp = timeStamp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: eight floats, then the long.
     * Reordering only one side would shift every later field, for example putting the app category
     * into orientation.
     */
    protected IndividualModelEvent(Parcel in) {
        mCurrentBrightness = in.readFloat();
        mCurrentBrightnessSpan = in.readFloat();
        mAmbientLux = in.readFloat();
        mAmbientLuxSpan = in.readFloat();
        mDefaultConfigBrightness = in.readFloat();
        mAppCategoryId = in.readFloat();
        mOrientation = in.readFloat();
        mMixedOrientationApp = in.readFloat();
        mTimeStamp = in.readLong();
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<IndividualModelEvent> CREATOR = new Creator<IndividualModelEvent>() {
        @Override
        public IndividualModelEvent createFromParcel(Parcel in) {
            return new IndividualModelEvent(in);
        }

        @Override
        public IndividualModelEvent[] newArray(int size) {
            return new IndividualModelEvent[size];
        }
    };

    public float getCurrentBrightness() {
        return mCurrentBrightness;
    }

    public float getCurrentBrightnessSpan() {
        return mCurrentBrightnessSpan;
    }

    public float getAmbientLux() {
        return mAmbientLux;
    }

    public float getAmbientLuxSpan() {
        return mAmbientLuxSpan;
    }

    public float getDefaultConfigBrightness() {
        return mDefaultConfigBrightness;
    }

    public float getAppCategoryId() {
        return mAppCategoryId;
    }

    public float getOrientation() {
        return mOrientation;
    }

    public float getMixedOrientationApp() {
        return mMixedOrientationApp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Check if event valid
     */
    public boolean isValidEvent() {
        // Checks the eight float features in turn and returns false at the first one that is NaN,
        // below 0 or above 1, after logging one warning; the timestamp is never checked. For
        // example, lux 1.2f with the two earlier fields in range fails the third check, and later
        // fields are not examined. NaN needs its own test because every comparison with NaN is
        // false, so a NaN value would slip through the range test alone.
        if (Float.isNaN(mCurrentBrightness) || mCurrentBrightness < 0f || mCurrentBrightness > 1.0f) {
            Slog.w(TAG, "Event is invalid due to current brt is invalid.");
            return false;
        }
        if (Float.isNaN(mCurrentBrightnessSpan) || mCurrentBrightnessSpan < 0f || mCurrentBrightnessSpan > 1.0f) {
            Slog.w(TAG, "Event is invalid due to lux is invalid.");
            return false;
        }
        if (Float.isNaN(mAmbientLux) || mAmbientLux < 0f || mAmbientLux > 1.0f) {
            Slog.w(TAG, "Event is invalid due to lux is invalid.");
            return false;
        }
        if (Float.isNaN(mAmbientLuxSpan) || mAmbientLuxSpan < 0f || mAmbientLuxSpan > 1.0f) {
            Slog.w(TAG, "Event is invalid due to lux span is invalid.");
            return false;
        }
        if (Float.isNaN(mDefaultConfigBrightness) || mDefaultConfigBrightness < 0f || mDefaultConfigBrightness > 1.0f) {
            Slog.w(TAG, "Event is invalid due to def config brt is invalid.");
            return false;
        }
        if (Float.isNaN(mOrientation) || mOrientation < 0f || mOrientation > 1.0f) {
            Slog.w(TAG, "Event is invalid due to orient is invalid.");
            return false;
        }
        if (Float.isNaN(mAppCategoryId) || mAppCategoryId < 0f || mAppCategoryId > 1.0f) {
            Slog.w(TAG, "Event is invalid due to app id is invalid.");
            return false;
        }
        if (Float.isNaN(mMixedOrientationApp) || mMixedOrientationApp < 0f || mMixedOrientationApp > 1.0f) {
            Slog.w(TAG, "Event is invalid due to crossed orient-app is invalid.");
            return false;
        }
        return true;
    }

    public boolean isValidRawEvent() {
        // Rejects only NaN, checking the same eight fields in the same order as isValidEvent. Any
        // other value passes, including infinities, a lux of 350 or a negative span.
        if (Float.isNaN(mCurrentBrightness)) {
            Slog.w(TAG, "Event is invalid due to current brt is invalid.");
            return false;
        }
        if (Float.isNaN(mCurrentBrightnessSpan)) {
            Slog.w(TAG, "Event is invalid due to lux is invalid.");
            return false;
        }
        if (Float.isNaN(mAmbientLux)) {
            Slog.w(TAG, "Event is invalid due to lux is invalid.");
            return false;
        }
        if (Float.isNaN(mAmbientLuxSpan)) {
            Slog.w(TAG, "Event is invalid due to lux span is invalid.");
            return false;
        }
        if (Float.isNaN(mDefaultConfigBrightness)) {
            Slog.w(TAG, "Event is invalid due to def config brt is invalid.");
            return false;
        }
        if (Float.isNaN(mOrientation)) {
            Slog.w(TAG, "Event is invalid due to orient is invalid.");
            return false;
        }
        if (Float.isNaN(mAppCategoryId)) {
            Slog.w(TAG, "Event is invalid due to app id is invalid.");
            return false;
        }
        if (Float.isNaN(mMixedOrientationApp)) {
            Slog.w(TAG, "Event is invalid due to crossed orient-app is invalid.");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a single-line string with short labels for logging.
        return "IndividualModelEvent" + "{"
                + "curBrt: "
                + mCurrentBrightness
                + ", curBrtSpan: "
                + mCurrentBrightnessSpan
                + ", lux: "
                + mAmbientLux
                + ", luxSpan: "
                + mAmbientLuxSpan
                + ", defaultConfigBrt: "
                + mDefaultConfigBrightness
                + ", appCateId: "
                + mAppCategoryId
                + ", orientation: "
                + mOrientation
                + ", timeStamp: "
                + mTimeStamp
                + "}";
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only primitive values and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format shared with the Parcel constructor. Here
        // appCategoryId precedes orientation, unlike the field declaration order, and both sides
        // must keep that sequence.
        dest.writeFloat(mCurrentBrightness);
        dest.writeFloat(mCurrentBrightnessSpan);
        dest.writeFloat(mAmbientLux);
        dest.writeFloat(mAmbientLuxSpan);
        dest.writeFloat(mDefaultConfigBrightness);
        dest.writeFloat(mAppCategoryId);
        dest.writeFloat(mOrientation);
        dest.writeFloat(mMixedOrientationApp);
        dest.writeLong(mTimeStamp);
    }

    /**
     * Mutable accumulator whose setters each return this so calls can chain. Any feature left
     * unset stays 0f and the timestamp stays 0L. Example: new
     * Builder().setAmbientLux(0.4f).build() gives lux 0.4 with every other field 0, which passes
     * isValidEvent since 0 is in range.
     */
    public static final class Builder {
        private float currentBrightness;
        private float currentBrightnessSpan;
        private float ambientLux;
        private float ambientLuxSpan;
        private float defaultConfigBrightness;
        private float appCategoryId;
        private float orientation;
        private long timeStamp;
        private float mixedOrientationAppId;

        /**
         * Each Normalized setter writes the same field as its plain counterpart
         * (setCurrentBrightness and so on), so when both are called the later call wins. No
         * scaling is done here.
         */
        public IndividualModelEvent.Builder setNormalizedCurrentBrightness(float currentBrightness) {
            this.currentBrightness = currentBrightness;
            return this;
        }

        public IndividualModelEvent.Builder setNormalizedCurrentBrightnessSpan(float currentBrightnessSpan) {
            this.currentBrightnessSpan = currentBrightnessSpan;
            return this;
        }

        public IndividualModelEvent.Builder setNormalizedAmbientLux(float ambientLux) {
            this.ambientLux = ambientLux;
            return this;
        }

        public IndividualModelEvent.Builder setNormalizedAmbientLuxSpan(float ambientLuxSpan) {
            this.ambientLuxSpan = ambientLuxSpan;
            return this;
        }

        public IndividualModelEvent.Builder setNormalizedDefaultConfigBrightness(float defaultConfigBrightness) {
            this.defaultConfigBrightness = defaultConfigBrightness;
            return this;
        }

        public IndividualModelEvent.Builder setCurrentBrightness(float currentBrightness) {
            this.currentBrightness = currentBrightness;
            return this;
        }

        public IndividualModelEvent.Builder setCurrentBrightnessSpan(float currentBrightnessSpan) {
            this.currentBrightnessSpan = currentBrightnessSpan;
            return this;
        }

        public IndividualModelEvent.Builder setAmbientLux(float ambientLux) {
            this.ambientLux = ambientLux;
            return this;
        }

        public IndividualModelEvent.Builder setAmbientLuxSpan(float ambientLuxSpan) {
            this.ambientLuxSpan = ambientLuxSpan;
            return this;
        }

        public IndividualModelEvent.Builder setDefaultConfigBrightness(float defaultConfigBrightness) {
            this.defaultConfigBrightness = defaultConfigBrightness;
            return this;
        }

        public IndividualModelEvent.Builder setOrientation(float orientation) {
            this.orientation = orientation;
            return this;
        }

        public IndividualModelEvent.Builder setAppCategoryId(float appCategoryId) {
            this.appCategoryId = appCategoryId;
            return this;
        }

        public IndividualModelEvent.Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public IndividualModelEvent.Builder setMixedOrientationAppId(float mixedOrientationAppId) {
            this.mixedOrientationAppId = mixedOrientationAppId;
            return this;
        }

        public IndividualModelEvent build() {
            // Passes mixedOrientationAppId into the constructor's mixedOrientationApp slot. The
            // builder keeps its values, so each build call returns a new event from the current
            // settings.
            IndividualModelEvent event = new IndividualModelEvent(currentBrightness, currentBrightnessSpan, ambientLux, ambientLuxSpan,
                    defaultConfigBrightness, appCategoryId, orientation, mixedOrientationAppId, timeStamp);
            return event;
        }
    }
}
