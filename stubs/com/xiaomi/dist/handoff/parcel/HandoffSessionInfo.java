package com.xiaomi.dist.handoff.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the handoff SDK's discovery session (not served): the session id, sent to the handoff service. */
public final class HandoffSessionInfo implements Parcelable {
    public static final Creator<HandoffSessionInfo> CREATOR = new Creator<HandoffSessionInfo>() {
        @Override
        public HandoffSessionInfo createFromParcel(Parcel in) {
            return new HandoffSessionInfo(in.readInt());
        }

        @Override
        public HandoffSessionInfo[] newArray(int size) {
            return new HandoffSessionInfo[size];
        }
    };

    private final int mSessionId;

    public HandoffSessionInfo(int sessionId) {
        mSessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSessionId);
    }
}
