/*
 * Packs a data stall report into a Parcel and back: traffic direction, a stall flag, app type,
 * expected packet count and rate, lost packet count and measurement interval. The seven values
 * travel in declaration order, six as ints and one as a boolean. The Parcel constructor reads them
 * in exactly the order writeToParcel writes them.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class DataStallParamS implements Parcelable {
    public int trafficDirection;
    public boolean dataStallStatus;
    public int appType;
    public int expectedIpPacketCount;
    public int expectedDataRate;
    public int lostIpPacketCount;
    public int measurementInterval;

    /**
     * Sets every field to the same zero or false value it would take by default.
     */
    public DataStallParamS() {
        trafficDirection = 0;
        dataStallStatus = false;
        appType = 0;
        expectedIpPacketCount = 0;
        expectedDataRate = 0;
        lostIpPacketCount = 0;
        measurementInterval = 0;
    }

    /**
     * Parameters map one to one onto the fields in declaration order, so packetCnt, rate and
     * lostCnt fill the expected packet count, expected data rate and lost packet count.
     */
    public DataStallParamS(
            int traffic,
            boolean status,
            int appType,
            int packetCnt,
            int rate,
            int lostCnt,
            int interval) {
        trafficDirection = traffic;
        dataStallStatus = status;
        this.appType = appType;
        expectedIpPacketCount = packetCnt;
        expectedDataRate = rate;
        lostIpPacketCount = lostCnt;
        measurementInterval = interval;
    }

    public DataStallParamS(Parcel in) {
        trafficDirection = in.readInt();
        // The boolean sits second, between two ints; moving it on only one side would shift every
        // value read after it.
        dataStallStatus = in.readBoolean();
        appType = in.readInt();
        expectedIpPacketCount = in.readInt();
        expectedDataRate = in.readInt();
        lostIpPacketCount = in.readInt();
        measurementInterval = in.readInt();
    }

    public static final Parcelable.Creator<DataStallParamS> CREATOR =
            new Parcelable.Creator<DataStallParamS>() {
                @Override
                public DataStallParamS createFromParcel(Parcel in) {
                    return new DataStallParamS(in);
                }

                @Override
                public DataStallParamS[] newArray(int size) {
                    return new DataStallParamS[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(trafficDirection);
        out.writeBoolean(dataStallStatus);
        out.writeInt(appType);
        out.writeInt(expectedIpPacketCount);
        out.writeInt(expectedDataRate);
        out.writeInt(lostIpPacketCount);
        out.writeInt(measurementInterval);
    }
}
