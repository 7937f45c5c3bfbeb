package io.branch.search;

import android.os.Parcel;

/** Stand-in for the search SDK's parcel helpers (not served). */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Reads a string, giving "" for a written null. */
    public static String readString(Parcel parcel) {
        String s = parcel.readString();
        return s == null ? "" : s;
    }
}
