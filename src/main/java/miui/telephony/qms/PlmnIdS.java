/*
 * Parcelable carrier for an mcc, an mnc and a flag, marshalled as two ints and a boolean in that
 * order; the no-argument constructor sets all three to zero or false.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class PlmnIdS implements Parcelable {

    public short mcc;
    public short mnc;
    public boolean mncIncludesPcsDigit;

    public PlmnIdS() {
        this.mcc = 0;
        this.mnc = 0;
        this.mncIncludesPcsDigit = false;
    }

    public PlmnIdS(short mcc, short mnc, boolean mncIncludesPcsDigit) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.mncIncludesPcsDigit = mncIncludesPcsDigit;
    }

    public PlmnIdS(Parcel in) {
        // writeInt widened each short to an int, so the cast back loses nothing: an mnc of 310 is
        // written as int 310 and read back as short 310.
        this.mcc = (short) in.readInt();
        this.mnc = (short) in.readInt();
        this.mncIncludesPcsDigit = in.readBoolean();
    }

    public static final Creator<PlmnIdS> CREATOR = new Creator<PlmnIdS>() {
        @Override
        public PlmnIdS createFromParcel(Parcel in) {
            return new PlmnIdS(in);
        }

        @Override
        public PlmnIdS[] newArray(int size) {
            return new PlmnIdS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mcc);
        out.writeInt(mnc);
        out.writeBoolean(mncIncludesPcsDigit);
    }
}
