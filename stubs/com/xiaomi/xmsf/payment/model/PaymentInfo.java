package com.xiaomi.xmsf.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the payment service's parcelable session (not served): passed to the recharge screen. */
public class PaymentInfo extends com.xiaomi.xmsf.payment.session.PaymentInfo implements Parcelable {
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in.readString(), in.readString());
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    public PaymentInfo(String userId, String serviceToken) {
        super(userId, serviceToken);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mServiceToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
