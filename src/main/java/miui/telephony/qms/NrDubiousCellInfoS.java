/*
 * Parcelable record pairing a nested DubiousCellInfoS with a long cgi and an int nrScsType, so it
 * can be passed through a Parcel. writeToParcel writes the three fields in that order, and the
 * Parcel constructor, used by CREATOR, reads them back in the same order, so both must change
 * together.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class NrDubiousCellInfoS implements Parcelable {
    public DubiousCellInfoS cellInfo;
    public long cgi;
    public int nrScsType;

    public NrDubiousCellInfoS() {
        cellInfo = new DubiousCellInfoS();
        cgi = 0;
        nrScsType = 0;
    }

     /**
      * cellInfo is kept by reference, and a null one is written as a null parcelable.
      */
     public NrDubiousCellInfoS(DubiousCellInfoS cellInfo, long cgi, int nrScsType) {
        this.cellInfo = cellInfo;
        this.cgi = cgi;
        this.nrScsType = nrScsType;
    }

    public NrDubiousCellInfoS(Parcel in) {
        // The nested object is read with its own class loader, and it comes back null if null was
        // written.
        this.cellInfo = in.readParcelable(DubiousCellInfoS.class.getClassLoader());
        this.cgi = in.readLong();
        this.nrScsType = in.readInt();
    }

    public static final Creator<NrDubiousCellInfoS> CREATOR = new Creator<NrDubiousCellInfoS>() {
        @Override
        public NrDubiousCellInfoS createFromParcel(Parcel in) {
            return new NrDubiousCellInfoS(in);
        }

        @Override
        public NrDubiousCellInfoS[] newArray(int size) {
            return new NrDubiousCellInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(cellInfo, flags);
        out.writeLong(cgi);
        out.writeInt(nrScsType);
    }
}
