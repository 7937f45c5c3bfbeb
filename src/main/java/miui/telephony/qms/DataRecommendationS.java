/*
 * Holds a data recommendation as two ints, an action and a subscription, that cross a Parcel in
 * that order; writeToParcel and the Parcel constructor must agree on it.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRecommendationS implements Parcelable {
    public int dataRecommendationAction = 0;
    public int dataRecommendationSubscription = 0;

    public DataRecommendationS() {

    }

    public DataRecommendationS(int action, int sub) {
        this.dataRecommendationAction = action;
        this.dataRecommendationSubscription = sub;
    }

    /**
     * Reads the action before the subscription, mirroring writeToParcel; swapping either side
     * would silently exchange the two values, since both are ints.
     */
    public DataRecommendationS(Parcel in) {
        dataRecommendationAction = in.readInt();
        dataRecommendationSubscription = in.readInt();
    }

    /**
     * Lets the framework rebuild instances from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Parcelable.Creator<DataRecommendationS> CREATOR = new Parcelable.Creator<DataRecommendationS>() {
        @Override
        public DataRecommendationS createFromParcel(Parcel parcel) {
            return new DataRecommendationS(parcel);
        }

        @Override
        public DataRecommendationS[] newArray(int size) {
            return new DataRecommendationS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.dataRecommendationAction);
        parcel.writeInt(this.dataRecommendationSubscription);
    }
}
