/*
 * Describes one cell by PLMN, CGI, band, frequency and PCI, and writes these into a Parcel in a
 * fixed order that the Parcel constructor reads back.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class CellInfoS implements Parcelable {

    public PlmnIdS plmn = new PlmnIdS();
    public long cgi = 0;
    public int band = 0;
    public int freq = 0;
    public short pci = 0;

    public CellInfoS() {
    }

    public CellInfoS(Parcel in) {
        // readParcelable gives null if a null plmn was written, so plmn can be null after
        // unparcelling despite the initializer.
        this.plmn = in.readParcelable(PlmnIdS.class.getClassLoader());
        this.cgi = in.readLong();
        this.band = in.readInt();
        this.freq = in.readInt();
        // The short PCI travels as a full int, so the cast back loses nothing: -1 is written as
        // int -1 and restored as short -1.
        this.pci = (short) in.readInt();
    }

    public CellInfoS(PlmnIdS plmn, long cgi, int band, int freq, short pci) {
        this.plmn = plmn;
        this.cgi = cgi;
        this.band = band;
        this.freq = freq;
        this.pci = pci;
    }

    public static final Parcelable.Creator<CellInfoS> CREATOR = new Parcelable.Creator<CellInfoS>() {
        @Override
        public CellInfoS createFromParcel(Parcel parcel) {
            return new CellInfoS(parcel);
        }

        @Override
        public CellInfoS[] newArray(int size) {
            return new CellInfoS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.plmn, flags);
        parcel.writeLong(this.cgi);
        parcel.writeInt(this.band);
        parcel.writeInt(this.freq);
        parcel.writeInt(this.pci);
    }
}
