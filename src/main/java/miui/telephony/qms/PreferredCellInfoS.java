/*
 * Parcelable record for one preferred cell: a nested CellInfoS, a cause bitmask, an optional
 * priority and an optional LocationS, with each optional value carried next to its own valid flag.
 * writeToParcel and the Parcel constructor walk the six fields in one fixed order, handling the
 * nested objects through writeParcelable and readParcelable. Adding or moving a field therefore
 * means editing both methods.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class PreferredCellInfoS implements Parcelable {
    public CellInfoS cell_info;
    public int cause_bitmask;
    /**
     * The valid flags are only stored: priority and location are written and read whatever the
     * flags hold, so readers must check the flag before trusting the value.
     */
    public boolean priority_valid;
    public byte priority;
    public boolean location_valid;
    public LocationS location;

    public PreferredCellInfoS() {
        cell_info = new CellInfoS();
        cause_bitmask = 0;
        priority_valid = false;
        priority = 0;
        location_valid = false;
        // Defaults allocate cell_info and location so a fresh instance can be written. The
        // six-argument constructor keeps whatever references it gets, and a null one is
        // written and read back as null.
        location = new LocationS();
    }

    public PreferredCellInfoS(CellInfoS cell_info, int cause_bitmask, boolean priority_valid,
                                     byte priority, boolean location_valid, LocationS location) {
        this.cell_info = cell_info;
        this.cause_bitmask = cause_bitmask;
        this.priority_valid = priority_valid;
        this.priority = priority;
        this.location_valid = location_valid;
        this.location = location;
    }

    public PreferredCellInfoS(Parcel in) {
        this.cell_info = in.readParcelable(CellInfoS.class.getClassLoader());
        this.cause_bitmask = in.readInt();
        this.priority_valid = in.readBoolean();
        // Priority travels as a single signed byte, matching writeByte below, so it can only hold
        // values from -128 to 127.
        this.priority = in.readByte();
        this.location_valid = in.readBoolean();
        this.location = in.readParcelable(LocationS.class.getClassLoader());
    }

    public static final Creator<PreferredCellInfoS> CREATOR = new Creator<PreferredCellInfoS>() {
        @Override
        public PreferredCellInfoS createFromParcel(Parcel in) {
            return new PreferredCellInfoS(in);
        }

        @Override
        public PreferredCellInfoS[] newArray(int size) {
            return new PreferredCellInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(cell_info, flags);
        out.writeInt(cause_bitmask);
        out.writeBoolean(priority_valid);
        out.writeByte(priority);
        out.writeBoolean(location_valid);
        out.writeParcelable(location, flags);
    }
}
