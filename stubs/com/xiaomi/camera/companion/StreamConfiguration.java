package com.xiaomi.camera.companion;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

/** Stand-in for the virtual camera service's output stream description (not served). */
public class StreamConfiguration implements Parcelable {
    private long mId;
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;
    private final int mUsage;
    private final Surface mSurface;

    private StreamConfiguration(int width, int height, int format, int usage, Surface surface) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
        mUsage = usage;
        mSurface = surface;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    public int format() {
        return mFormat;
    }

    public int usage() {
        return mUsage;
    }

    public Surface surface() {
        return mSurface;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mFormat);
        dest.writeInt(mUsage);
        dest.writeTypedObject(mSurface, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StreamConfiguration> CREATOR = new Creator<StreamConfiguration>() {
        @Override
        public StreamConfiguration createFromParcel(Parcel in) {
            long id = in.readLong();
            StreamConfiguration c = new StreamConfiguration(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readTypedObject(Surface.CREATOR));
            c.mId = id;
            return c;
        }

        @Override
        public StreamConfiguration[] newArray(int size) {
            return new StreamConfiguration[size];
        }
    };

    /** Collects a stream's size, format, usage and target surface. */
    public static class Builder {
        private int mWidth;
        private int mHeight;
        private int mFormat;
        private int mUsage;
        private Surface mSurface;

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder format(int format) {
            mFormat = format;
            return this;
        }

        public Builder usage(int usage) {
            mUsage = usage;
            return this;
        }

        public Builder surface(Surface surface) {
            mSurface = surface;
            return this;
        }

        public StreamConfiguration build() {
            return new StreamConfiguration(mWidth, mHeight, mFormat, mUsage, mSurface);
        }
    }
}
