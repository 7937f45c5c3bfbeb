/*
 * Parcelable pair of ints, submode and txConcurrency, written and read in that order; the
 * no-argument constructor sets both to 0.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmodeInfoS implements Parcelable {
    public int submode;
    public int txConcurrency;

    public SubmodeInfoS(int submode, int txConcurrency) {
        this.submode = submode;
        this.txConcurrency = txConcurrency;
    }

    public SubmodeInfoS() {
        this.submode = 0;
        this.txConcurrency = 0;
    }


    /**
     * Reads must follow the order used in writeToParcel, submode first, or the two values swap
     * silently because both are ints.
     */
    public SubmodeInfoS(Parcel in) {
        this.submode = in.readInt();
        this.txConcurrency = in.readInt();
    }

    public static final Creator<SubmodeInfoS> CREATOR = new Creator<SubmodeInfoS>() {
        @Override
        public SubmodeInfoS createFromParcel(Parcel in) {
            return new SubmodeInfoS(in);
        }

        @Override
        public SubmodeInfoS[] newArray(int size) {
            return new SubmodeInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(submode);
        out.writeInt(txConcurrency);
    }
}
