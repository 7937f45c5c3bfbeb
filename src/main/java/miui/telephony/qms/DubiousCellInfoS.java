/*
 * Describes a suspect cell by PLMN, active band, ARFCN, PCI and a cause-code bit mask, writing
 * these to a Parcel in that order and reading them back in the same order. LteDubiousCellInfoS
 * nests it and writes it with writeParcelable.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class DubiousCellInfoS implements Parcelable {
    public PlmnIdS plmnId = new PlmnIdS();
    public int activeBand = 0;
    public int arfcn = 0;
    public short pci = 0;
    public int causeCodeBitMask = 0;

    public DubiousCellInfoS() {
    }

    public DubiousCellInfoS(Parcel in) {
        // If writeToParcel wrote a null plmnId, this returns null and replaces the initializer's
        // default instance.
        plmnId = in.readParcelable(PlmnIdS.class.getClassLoader());
        activeBand = in.readInt();
        arfcn = in.readInt();
        // PCI is widened to an int on write, so narrowing it back to short restores the original
        // value for every short.
        pci = (short) in.readInt();
        causeCodeBitMask = in.readInt();
    }

    public DubiousCellInfoS(PlmnIdS plmnId, int activeBand, int arfcn, short pci, int causeCodeBitMask) {
        this.plmnId = plmnId;
        this.activeBand = activeBand;
        this.arfcn = arfcn;
        this.pci = pci;
        this.causeCodeBitMask = causeCodeBitMask;
    }

    public static final Parcelable.Creator<DubiousCellInfoS> CREATOR = new Parcelable.Creator<DubiousCellInfoS>() {
        @Override
        public DubiousCellInfoS createFromParcel(Parcel parcel) {
            return new DubiousCellInfoS(parcel);
        }

        @Override
        public DubiousCellInfoS[] newArray(int size) {
            return new DubiousCellInfoS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(plmnId, flags);
        parcel.writeInt(activeBand);
        parcel.writeInt(arfcn);
        parcel.writeInt(pci);
        parcel.writeInt(causeCodeBitMask);
    }
}
