/*
 * Wraps a DubiousCellInfoS with an int CGI for an LTE cell, and CellBarringInfoS carries lists of
 * these. The nested cell info is written and read first, then the CGI.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class LteDubiousCellInfoS implements Parcelable {
    public DubiousCellInfoS cellInfo = new DubiousCellInfoS();
    public int cgi = 0;

    public LteDubiousCellInfoS() {
    }

    public LteDubiousCellInfoS(Parcel in) {
        // Replaces the initializer's default cellInfo with whatever was parcelled, which is null
        // if null was written.
        cellInfo = in.readParcelable(DubiousCellInfoS.class.getClassLoader());
        cgi = in.readInt();
    }

    /**
     * Keeps the caller's DubiousCellInfoS object itself, not a copy.
     */
    public LteDubiousCellInfoS(DubiousCellInfoS cellInfos, int cgi) {
        cellInfo = cellInfos;
        this.cgi = cgi;
    }

    public static final Parcelable.Creator<LteDubiousCellInfoS> CREATOR = new Parcelable.Creator<LteDubiousCellInfoS>() {
        @Override
        public LteDubiousCellInfoS createFromParcel(Parcel parcel) {
            return new LteDubiousCellInfoS(parcel);
        }

        @Override
        public LteDubiousCellInfoS[] newArray(int size) {
            return new LteDubiousCellInfoS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Written with its class name so the Parcel constructor's readParcelable can read it back
        parcel.writeParcelable(cellInfo, flags);
        parcel.writeInt(cgi);
    }
}
