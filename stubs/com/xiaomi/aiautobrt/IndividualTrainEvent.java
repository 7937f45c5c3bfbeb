/*
 * Wraps a bundle of training indicators as a Parcelable; the bundle is the whole parcel.
 */
package com.xiaomi.aiautobrt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the auto-brightness service's training result (not served): the training indicators. */
public class IndividualTrainEvent implements Parcelable {
    public static final Creator<IndividualTrainEvent> CREATOR = new Creator<IndividualTrainEvent>() {
        @Override
        public IndividualTrainEvent createFromParcel(Parcel in) {
            return new IndividualTrainEvent(in.readBundle(IndividualTrainEvent.class.getClassLoader()));
        }

        @Override
        public IndividualTrainEvent[] newArray(int size) {
            return new IndividualTrainEvent[size];
        }
    };

    private final Bundle mIndicators;

    public IndividualTrainEvent(Bundle indicators) {
        mIndicators = indicators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mIndicators);
    }
}
