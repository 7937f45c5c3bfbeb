/*
 * Parcelable holding a focused field's text, selection flag and start, package name and full text.
 */
package com.xiaomi.aiinput;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the AI input text description (not served): the focused field's text and selection. */
public class AiTextInfo implements Parcelable {
    private final String mText;
    private final boolean mHasSelection;
    private final int mSelectionStart;
    private final String mPackageName;
    private final String mFullText;

    public AiTextInfo(String text, boolean hasSelection, int selectionStart, String packageName, String fullText) {
        mText = text;
        mHasSelection = hasSelection;
        mSelectionStart = selectionStart;
        mPackageName = packageName;
        mFullText = fullText;
    }

    public boolean hasSelection() {
        return mHasSelection;
    }

    /** The selection start, where the cursor sits. */
    public int getCursorIndex() {
        return mSelectionStart;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeInt(mHasSelection ? 1 : 0);
        dest.writeInt(mSelectionStart);
        dest.writeString(mPackageName);
        dest.writeString(mFullText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AiTextInfo> CREATOR = new Creator<AiTextInfo>() {
        @Override
        public AiTextInfo createFromParcel(Parcel in) {
            return new AiTextInfo(in.readString(), in.readInt() != 0, in.readInt(), in.readString(), in.readString());
        }

        @Override
        public AiTextInfo[] newArray(int size) {
            return new AiTextInfo[size];
        }
    };
}
