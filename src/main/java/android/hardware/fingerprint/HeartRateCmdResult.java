/*
 * Parcelable holder for a result code and an optional byte payload, which is copied on
 * construction and sent across processes as an int followed by a length-prefixed byte array.
 */
package android.hardware.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public final class HeartRateCmdResult implements Parcelable {
    public static final Creator<HeartRateCmdResult> CREATOR = new Creator<HeartRateCmdResult>() {
        public HeartRateCmdResult createFromParcel(Parcel parcel) {
            return new HeartRateCmdResult(parcel);
        }

        public HeartRateCmdResult[] newArray(int size) {
            return new HeartRateCmdResult[size];
        }
    };
    public int mResultCode = 0;
    public byte[] mResultData = null;

    public HeartRateCmdResult() {
    }

    public HeartRateCmdResult(int result, byte[] resultData) {
        this.mResultCode = result;
        // Null and empty input both leave mResultData null, so callers see no payload rather than
        // an empty array.
        if (!(resultData == null || resultData.length == 0)) {
            this.mResultData = new byte[resultData.length];
            System.arraycopy(resultData, 0, this.mResultData, 0, resultData.length);
        }
    }

    private HeartRateCmdResult(Parcel parcel) {
        this.mResultCode = parcel.readInt();
        this.mResultData = parcel.createByteArray();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mResultCode);
        byte[] data = this.mResultData;
        // An absent or empty payload is written as a bare zero length, which createByteArray reads
        // back as a zero-length array, not null.
        if (data == null || data.length <= 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeByteArray(this.mResultData);
        }
    }
}
