package com.xiaomi.mirror;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the mirror service's context menu entry (not served): a menu type and the intent it starts. */
public class MirrorMenu implements Parcelable {
    /** Opens the entry's intent on a new display. */
    public static final int TYPE_NEW_DISPLAY_OPEN = 1;

    public static final Creator<MirrorMenu> CREATOR = new Creator<MirrorMenu>() {
        @Override
        public MirrorMenu createFromParcel(Parcel in) {
            return new MirrorMenu(in.readInt(), PendingIntent.readPendingIntentOrNullFromParcel(in));
        }

        @Override
        public MirrorMenu[] newArray(int size) {
            return new MirrorMenu[size];
        }
    };

    private final int mType;
    private final PendingIntent mPendingIntent;

    MirrorMenu(int type, PendingIntent pendingIntent) {
        mType = type;
        mPendingIntent = pendingIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        PendingIntent.writePendingIntentOrNullToParcel(mPendingIntent, dest);
    }

    /** Builds an entry that opens its pending intent on a new display. */
    public static class NewDisplayOpenBuilder {
        private PendingIntent mPendingIntent;

        public NewDisplayOpenBuilder setPendingIntent(PendingIntent pendingIntent) {
            mPendingIntent = pendingIntent;
            return this;
        }

        public MirrorMenu build() {
            return new MirrorMenu(TYPE_NEW_DISPLAY_OPEN, mPendingIntent);
        }
    }
}
