/*
 * Holds the bitmap and screen rect that a full-screen gesture's window animation shrinks into, and
 * carries them across a binder as a parcelable pair.
 */
package com.android.systemui.fsgesture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/** The icon (bitmap and place) that a full-screen gesture's window animation shrinks into. */
public class TransitionAnimationSpec implements Parcelable {
    public final Bitmap mBitmap;
    public final Rect mRect;

    public TransitionAnimationSpec(Bitmap bitmap, Rect rect) {
        mBitmap = bitmap;
        mRect = rect;
    }

    protected TransitionAnimationSpec(Parcel in) {
        mBitmap = in.readTypedObject(Bitmap.CREATOR);
        mRect = in.readTypedObject(Rect.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written as a typed object, which records a null marker, so either field
        // may be null and comes back null. The write order must match the reads in the parcel
        // constructor.
        dest.writeTypedObject(mBitmap, flags);
        dest.writeTypedObject(mRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransitionAnimationSpec> CREATOR = new Creator<TransitionAnimationSpec>() {
        @Override
        public TransitionAnimationSpec createFromParcel(Parcel in) {
            return new TransitionAnimationSpec(in);
        }

        @Override
        public TransitionAnimationSpec[] newArray(int size) {
            return new TransitionAnimationSpec[size];
        }
    };
}
