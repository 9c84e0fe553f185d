// Stand-in for the billing helper library's BillingServerInfo (the billing server the billing app
// talks to), handed to the billing app inside UnifiedPaymentData. Only String, array and helper-
// object fields: UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingServerInfo implements Parcelable {
    public String upServerURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upServerURL);
    }

    public static final Creator<BillingServerInfo> CREATOR = new Creator<BillingServerInfo>() {
        @Override
        public BillingServerInfo createFromParcel(Parcel source) {
            BillingServerInfo info = new BillingServerInfo();
            info.upServerURL = source.readString();
            return info;
        }

        @Override
        public BillingServerInfo[] newArray(int size) {
            return new BillingServerInfo[size];
        }
    };
}
