// Stand-in for the billing helper library's ProductInfo (the amount to pay and its items), handed
// to the billing app inside UnifiedPaymentData. Only String, array and helper-object fields:
// UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {
    public String currency;
    public String tax;
    public String taxIncluded;
    public String totalAmount;
    public DetailProductInfos[] detailProductInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeString(tax);
        dest.writeString(taxIncluded);
        dest.writeString(totalAmount);
        dest.writeTypedArray(detailProductInfos, flags);
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            ProductInfo info = new ProductInfo();
            info.currency = source.readString();
            info.tax = source.readString();
            info.taxIncluded = source.readString();
            info.totalAmount = source.readString();
            info.detailProductInfos = source.createTypedArray(DetailProductInfos.CREATOR);
            return info;
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
