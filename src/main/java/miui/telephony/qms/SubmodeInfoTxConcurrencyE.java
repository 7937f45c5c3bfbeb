/*
 * Parcelable wrapper around one int whose named values are -1, 0 and 1, with static helpers that
 * turn an int into a name. toString returns the constant's name on an exact match and hex
 * otherwise, so toString(2) gives "0x2" and toString(-2) gives "0xfffffffe". An instance is
 * marshalled as that single int.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubmodeInfoTxConcurrencyE implements Parcelable {
    public static final int SUBMODE_INFO_TX_CONCURRENCY_INVALID = -1;
    public static final int SUBMODE_INFO_TX_CONCURRENCY_DSDA_FULL_CONCURRENCY = 0;
    public static final int SUBMODE_INFO_TX_CONCURRENCY_DSDA_TX_SHARING = 1;

    private int mType;

    public int get() {
        return mType;
    }

    static public final String toString(int val) {
        if (val == -1) return "SUBMODE_INFO_TX_CONCURRENCY_INVALID";
        if (val == 0) return "SUBMODE_INFO_TX_CONCURRENCY_DSDA_FULL_CONCURRENCY";
        if (val == 1) return "SUBMODE_INFO_TX_CONCURRENCY_DSDA_TX_SHARING";
        return "0x" + Integer.toHexString(val);
    }

    /**
     * Treats the value as a set of flags: the zero-valued name is always listed, bit 0 adds
     * DSDA_TX_SHARING, and the -1 name appears only when every bit is set. For 5, bit 0 matches,
     * allFlags becomes 1 and the leftover 0x4 is appended, giving DSDA_FULL_CONCURRENCY |
     * DSDA_TX_SHARING | 0x4. For -1, both names match and nothing is left over.
     */
    static public final String dumpBitfield(int val) {
        ArrayList<String> list = new ArrayList<String>();
        int allFlags = 0;
        list.add("SUBMODE_INFO_TX_CONCURRENCY_DSDA_FULL_CONCURRENCY");
        if ((val & 1) == 1) {
            list.add("SUBMODE_INFO_TX_CONCURRENCY_DSDA_TX_SHARING");
            allFlags = (allFlags | 1);
        }
        if ((val & -1) == -1) {
            list.add("SUBMODE_INFO_TX_CONCURRENCY_INVALID");
            allFlags = (allFlags | -1);
        }
        // Report any bits not covered by a named flag
        if (val != allFlags) {
            list.add("0x" + Integer.toHexString(val & (~allFlags)));
        }
        return String.join(" | ", list);
    }

    public SubmodeInfoTxConcurrencyE(int val) {
        mType = val;
    }

    public SubmodeInfoTxConcurrencyE(Parcel in) {
        this.mType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
    }

    public static final Parcelable.Creator<SubmodeInfoTxConcurrencyE> CREATOR = new Parcelable.Creator<SubmodeInfoTxConcurrencyE>() {
        public SubmodeInfoTxConcurrencyE createFromParcel(Parcel in) {
            return new SubmodeInfoTxConcurrencyE(in);
        }

        public SubmodeInfoTxConcurrencyE[] newArray(int size) {
            return new SubmodeInfoTxConcurrencyE[size];
        }
    };
}
