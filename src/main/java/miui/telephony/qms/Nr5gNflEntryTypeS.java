/*
 * Describes one NR frequency entry by ARFCN, active band, SCS type and a list of PLMN IDs, with
 * the list's length stored as a separate short. Fields go into a Parcel in declaration order, and
 * the Parcel constructor reads them back in the same order.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Nr5gNflEntryTypeS implements Parcelable {
    public int arfcn = 0;
    public int activeBand = 0;
    public int scsType = 0;
    /**
     * Set only by callers and never compared with plmnIdArray.size(), so the two can disagree.
     */
    public short plmnIdArrayLength = 0;
    public ArrayList<PlmnIdS> plmnIdArray = new ArrayList<>();

    public Nr5gNflEntryTypeS() {

    }

    public Nr5gNflEntryTypeS(int arfcn, int activeBand, int scsType, short plmnArrayLen, ArrayList<PlmnIdS> plmnIdS) {
        this.arfcn = arfcn;
        this.activeBand = activeBand;
        this.scsType = scsType;
        this.plmnIdArrayLength = plmnArrayLen;
        this.plmnIdArray = plmnIdS;
    }

    public Nr5gNflEntryTypeS(Parcel in) {
        this.arfcn = in.readInt();
        this.activeBand = in.readInt();
        this.scsType = in.readInt();
        // The short length was widened to an int on write, so this cast restores it exactly. The
        // next line then fills the empty ArrayList from the field initializer.
        this.plmnIdArrayLength = (short) in.readInt();
        in.readParcelableList(plmnIdArray, PlmnIdS.class.getClassLoader(), PlmnIdS.class);
    }

    public static final Parcelable.Creator<Nr5gNflEntryTypeS> CREATOR = new Parcelable.Creator<Nr5gNflEntryTypeS>() {
        @Override
        public Nr5gNflEntryTypeS createFromParcel(Parcel parcel) {
            return new Nr5gNflEntryTypeS(parcel);
        }

        @Override
        public Nr5gNflEntryTypeS[] newArray(int size) {
            return new Nr5gNflEntryTypeS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(arfcn);
        parcel.writeInt(activeBand);
        parcel.writeInt(scsType);
        parcel.writeInt(plmnIdArrayLength);
        parcel.writeParcelableList(plmnIdArray, flags);
    }
}
