/*
 * Carries a barring expiry timer plus lists of suspect LTE and NR cells across a Binder Parcel,
 * with each list preceded by its own byte count. writeToParcel and the Parcel constructor must
 * keep the same order: int timer, byte, LTE list, byte, NR list.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CellBarringInfoS implements Parcelable {
    public int expiry_timer = 0;
    /**
     * The byte counts are set only by callers and are never derived from or checked against the
     * list sizes; as bytes they hold at most 127.
     */
    public byte lte_cell_list_len = 0;
    public ArrayList<LteDubiousCellInfoS> lte_cell_list = new ArrayList<>();
    public byte nr_cell_list_len = 0;
    public ArrayList<NrDubiousCellInfoS> nr_cell_list = new ArrayList<>();

    public CellBarringInfoS() {

    }
    /**
     * Stores the caller's list objects themselves rather than copies, so later edits to those
     * lists show up here.
     */
    public CellBarringInfoS(int type, byte lte_cell_num, ArrayList<LteDubiousCellInfoS> lte_cell_lists, byte nr_cell_num, ArrayList<NrDubiousCellInfoS> nr_cell_lists) {
        expiry_timer = type;
        lte_cell_list_len = lte_cell_num;
        lte_cell_list = lte_cell_lists;
        nr_cell_list_len = nr_cell_num;
        nr_cell_list = nr_cell_lists;
    }

    public CellBarringInfoS(Parcel in) {
        expiry_timer = in.readInt();
        lte_cell_list_len = in.readByte();
        // Fills the list already created by the field initializer, which runs before this body,
        // and rebuilds each element as an LteDubiousCellInfoS.
        in.readParcelableList(lte_cell_list, LteDubiousCellInfoS.class.getClassLoader(), LteDubiousCellInfoS.class);
        nr_cell_list_len = in.readByte();
        in.readParcelableList(nr_cell_list, NrDubiousCellInfoS.class.getClassLoader(), NrDubiousCellInfoS.class);
    }

    public static final Parcelable.Creator<CellBarringInfoS> CREATOR = new Parcelable.Creator<CellBarringInfoS>() {
        @Override
        public CellBarringInfoS createFromParcel(Parcel parcel) {
            return new CellBarringInfoS(parcel);
        }

        @Override
        public CellBarringInfoS[] newArray(int size) {
            return new CellBarringInfoS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(expiry_timer);
        parcel.writeByte(lte_cell_list_len);
        parcel.writeParcelableList(lte_cell_list, flags);
        parcel.writeByte(nr_cell_list_len);
        parcel.writeParcelableList(nr_cell_list, flags);
    }
}
