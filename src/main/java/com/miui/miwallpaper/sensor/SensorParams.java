/*
 * Carries six animation parameters (stiffness, two frame counts, animation type, factor, duration)
 * across process boundaries as a Parcelable. The parcel constructor is the only code that sets the
 * fields, and writeToParcel writes them back, so both must keep the same field order and types.
 * toString exposes the values for logging.
 */
package com.miui.miwallpaper.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorParams implements Parcelable {

    private final String TAG = "SensorParams";
    private int stiffness;
    private int largeFrameCount;
    private int smallFrameCount;
    private String animType;
    private float factor;
    private int duration;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * one side only would shift values into the wrong fields.
     */
    protected SensorParams(Parcel in) {
        stiffness = in.readInt();
        largeFrameCount = in.readInt();
        smallFrameCount = in.readInt();
        animType = in.readString();
        factor = in.readFloat();
        duration = in.readInt();
    }

    /**
     * Parcel uses this static CREATOR to rebuild instances, since the constructor is protected.
     */
    public static final Creator<SensorParams> CREATOR = new Creator<SensorParams>() {
        @Override
        public SensorParams createFromParcel(Parcel in) {
            return new SensorParams(in);
        }

        @Override
        public SensorParams[] newArray(int size) {
            return new SensorParams[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(stiffness);
        out.writeInt(largeFrameCount);
        out.writeInt(smallFrameCount);
        // writeString accepts null, so a null animType is written and read back as null.
        out.writeString(animType);
        out.writeFloat(factor);
        out.writeInt(duration);
    }

    @Override
    public String toString() {
        return "SensorParams{" +
                "stiffness=" + stiffness +
                ", largeFrameCount=" + largeFrameCount +
                ", smallFrameCount=" + smallFrameCount +
                ", animType='" + animType + '\'' +
                ", factor=" + factor +
                ", duration=" + duration +
                '}';
    }
}
