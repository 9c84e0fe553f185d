// Stand-in for the billing helper library's DetailProductInfos (one item of the order), handed to
// the billing app inside UnifiedPaymentData. Only String, array and helper-object fields:
// UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailProductInfos implements Parcelable {
    public String amount;
    public String optional1;
    public String productID;
    public String productName;
    public String tax;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(optional1);
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(tax);
    }

    public static final Creator<DetailProductInfos> CREATOR = new Creator<DetailProductInfos>() {
        @Override
        public DetailProductInfos createFromParcel(Parcel source) {
            DetailProductInfos info = new DetailProductInfos();
            info.amount = source.readString();
            info.optional1 = source.readString();
            info.productID = source.readString();
            info.productName = source.readString();
            info.tax = source.readString();
            return info;
        }

        @Override
        public DetailProductInfos[] newArray(int size) {
            return new DetailProductInfos[size];
        }
    };
}
