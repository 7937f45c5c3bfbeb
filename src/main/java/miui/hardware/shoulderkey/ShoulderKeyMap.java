/*
 * Holds the screen point a shoulder key maps to and carries it across binder as a Parcelable. It
 * has two modes: one centre, or separate centres for key down and key up. Only the centre floats
 * and a Bundle are written to the parcel. The separate-mapping flag and the four down/up
 * coordinates travel inside that Bundle, and the Parcel constructor rebuilds the fields from it.
 */
package miui.hardware.shoulderkey;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keycode Mapper.
 * @hide
 */
public class ShoulderKeyMap implements Parcelable {
    private float mCenterX;
    private float mCenterY;
    /**
     * Wire form of the flag and down/up coordinates; getExtra returns this same object, so changes
     * a caller makes to it are included in the next writeToParcel.
     */
    private Bundle mExtra;

    /**
     * Meaningful only when mIsSeparateMapping is true; otherwise these stay 0.
     */
    private float mDownCenterX;
    private float mDownCenterY;
    private float mUpCenterX;
    private float mUpCenterY;

    private final String KEY_DOWN_CENTER_X = "downCenterX";
    private final String KEY_DOWN_CENTER_Y = "downCenterY";
    private final String KEY_UP_CENTER_X = "upCenterX";
    private final String KEY_UP_CENTER_Y = "upCenterY";
    private final String KEY_SEPARATEMAPPING = "isSeparateMapping";

    private boolean mIsSeparateMapping = false;

    /**
     * Construct a new keycode mapper.
     */
    public ShoulderKeyMap(float centerX, float centerY) {
        // Single-centre mode: the down/up fields stay 0 and the Bundle holds only the false flag.
        mCenterX = centerX;
        mCenterY = centerY;
        mExtra = new Bundle();
        mIsSeparateMapping = false;
        mExtra.putBoolean(KEY_SEPARATEMAPPING, mIsSeparateMapping);
    }

    /**
     * Separate mode: mCenterX/mCenterY stay 0 unless updatePosition sets them later.
     */
    public ShoulderKeyMap(float downCenterX, float downCenterY, float upCenterX, float upCenterY) {
        mDownCenterX = downCenterX;
        mDownCenterY = downCenterY;
        mUpCenterX = upCenterX;
        mUpCenterY = upCenterY;
        mIsSeparateMapping = true;
        mExtra = new Bundle();
        mExtra.putBoolean(KEY_SEPARATEMAPPING, mIsSeparateMapping);
        // These Bundle copies are needed because writeToParcel writes only the two centre floats
        // and the Bundle.
        mExtra.putFloat(KEY_DOWN_CENTER_X, downCenterX);
        mExtra.putFloat(KEY_DOWN_CENTER_Y, downCenterY);
        mExtra.putFloat(KEY_UP_CENTER_X, upCenterX);
        mExtra.putFloat(KEY_UP_CENTER_Y, upCenterY);
    }

    /** @hide */
    ShoulderKeyMap(Parcel in) {
        // Read order must match writeToParcel (float, float, Bundle), or the values land in the
        // wrong fields.
        mCenterX = in.readFloat();
        mCenterY = in.readFloat();
        mExtra = in.readBundle();

        // Defaults to false, so a Bundle without the key is read as single-centre mode.
        mIsSeparateMapping = mExtra.getBoolean(KEY_SEPARATEMAPPING, false);
        if (mIsSeparateMapping) {
            mDownCenterX = mExtra.getFloat(KEY_DOWN_CENTER_X);
            mDownCenterY = mExtra.getFloat(KEY_DOWN_CENTER_Y);
            mUpCenterX = mExtra.getFloat(KEY_UP_CENTER_X);
            mUpCenterY = mExtra.getFloat(KEY_UP_CENTER_Y);
        }
    }

    /**
     * Update the position of the mapper.
     */
    public void updatePosition(float centerX, float centerY) {
        // Changes only the single centre; the down/up fields and the Bundle are left as they were.
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    public float getDownCenterX() {
        return mDownCenterX;
    }

    public float getDownCenterY() {
        return mDownCenterY;
    }

    public float getUpCenterX() {
        return mUpCenterX;
    }

    public float getUpCenterY() {
        return mUpCenterY;
    }

    public boolean isIsSeparateMapping() {
        return mIsSeparateMapping;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mCenterX);
        dest.writeFloat(mCenterY);
        // The Bundle goes last, and it is the only carrier of the mode flag and the down/up
        // coordinates.
        dest.writeBundle(mExtra);
    }

    @Override
    public String toString() {
        return "ShoulderKeyMap{centerX=" + mCenterX + ", centerY=" + mCenterY + ", mExtra=" + mExtra + "}";
    }

    public static final Parcelable.Creator<ShoulderKeyMap> CREATOR
            = new Parcelable.Creator<ShoulderKeyMap>() {
        public ShoulderKeyMap createFromParcel(Parcel in) {
            // Delegates to the package-private Parcel constructor, which restores the down/up
            // fields from the Bundle.
            return new ShoulderKeyMap(in);
        }

        public ShoulderKeyMap[] newArray(int size) {
            return new ShoulderKeyMap[size];
        }
    };
}
