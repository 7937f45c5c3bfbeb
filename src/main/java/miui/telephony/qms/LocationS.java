/*
 * Holds a longitude and a latitude as ints and moves them through a Parcel, longitude first, with
 * the Parcel constructor reading them in the same order.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationS implements Parcelable {
    public int longitude = 0;
    public int latitude = 0;

    public LocationS() {

    }
    public LocationS(int longitude, int latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Swapping these two reads would not fail but would exchange the coordinates, since both are
     * ints.
     */
    public LocationS(Parcel in) {
        this.longitude = in.readInt();
        this.latitude = in.readInt();
    }

    public static final Parcelable.Creator<LocationS> CREATOR = new Parcelable.Creator<LocationS>() {
        @Override
        public LocationS createFromParcel(Parcel parcel) {
            return new LocationS(parcel);
        }

        @Override
        public LocationS[] newArray(int size) {
            return new LocationS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(longitude);
        parcel.writeInt(latitude);
    }
}
