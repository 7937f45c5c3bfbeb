/*
 * Parcelable list of preferred cells: an expiry timer plus separate LTE and NR lists of
 * PreferredCellInfoS, each preceded by a byte count. The counts are stored and marshalled exactly
 * as given and are never derived from or checked against the list sizes, so whoever builds an
 * instance must keep them consistent. Fields are written and read in the same fixed order.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreferredCellListS implements Parcelable {
    public int expiry_timer;
    public byte lte_cell_list_len;
    public ArrayList<PreferredCellInfoS> lte_cell_list;
    /**
     * The count is a signed byte, so a caller who casts a count of 200 to byte stores -56.
     */
    public byte nr_cell_list_len;
    public ArrayList<PreferredCellInfoS> nr_cell_list;

    public PreferredCellListS() {
        this.expiry_timer = 0;
        this.lte_cell_list_len = 0;
        this.lte_cell_list = new ArrayList<>();
        this.nr_cell_list_len = 0;
        this.nr_cell_list = new ArrayList<>();
    }

    /**
     * Both lists are kept by reference, so any later change the caller makes to them shows up when
     * the object is written.
     */
    public PreferredCellListS(int time, byte lte_cell_num, ArrayList<PreferredCellInfoS> ltePrefCellInfos, byte nr_cell_num, ArrayList<PreferredCellInfoS> nrPrefCellInfos) {
        this.expiry_timer = time;
        this.lte_cell_list_len = lte_cell_num;
        this.lte_cell_list = ltePrefCellInfos;
        this.nr_cell_list_len = nr_cell_num;
        this.nr_cell_list = nrPrefCellInfos;
    }

    public PreferredCellListS(Parcel in) {
        this.expiry_timer = in.readInt();
        this.lte_cell_list_len = in.readByte();
        // readParcelableList fills the list it is given, so a fresh empty list must exist before
        // each call.
        this.lte_cell_list = new ArrayList<>();
        in.readParcelableList(lte_cell_list, PreferredCellInfoS.class.getClassLoader(), PreferredCellInfoS.class);
        this.nr_cell_list_len = in.readByte();
        this.nr_cell_list = new ArrayList<>();
        in.readParcelableList(nr_cell_list, PreferredCellInfoS.class.getClassLoader(), PreferredCellInfoS.class);
    }

    public static final Creator<PreferredCellListS> CREATOR = new Creator<PreferredCellListS>() {
        @Override
        public PreferredCellListS createFromParcel(Parcel in) {
            return new PreferredCellListS(in);
        }

        @Override
        public PreferredCellListS[] newArray(int size) {
            return new PreferredCellListS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(expiry_timer);
        out.writeByte(lte_cell_list_len);
        out.writeParcelableList(lte_cell_list, flags);
        out.writeByte(nr_cell_list_len);
        out.writeParcelableList(nr_cell_list, flags);
    }
}
