// Stand-in for the billing helper library's BillingInterfaceURL (the service URLs the billing app
// calls back), handed to the billing app inside UnifiedPaymentData. Only String, array and helper-
// object fields: UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingInterfaceURL implements Parcelable {
    public String addGiftCardnCouponURL;
    public String getGiftCardnCouponURL;
    public String getTaxInfoURL;
    public String notiPaymentResultURL;
    public String requestOrderURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addGiftCardnCouponURL);
        dest.writeString(getGiftCardnCouponURL);
        dest.writeString(getTaxInfoURL);
        dest.writeString(notiPaymentResultURL);
        dest.writeString(requestOrderURL);
    }

    public static final Creator<BillingInterfaceURL> CREATOR = new Creator<BillingInterfaceURL>() {
        @Override
        public BillingInterfaceURL createFromParcel(Parcel source) {
            BillingInterfaceURL info = new BillingInterfaceURL();
            info.addGiftCardnCouponURL = source.readString();
            info.getGiftCardnCouponURL = source.readString();
            info.getTaxInfoURL = source.readString();
            info.notiPaymentResultURL = source.readString();
            info.requestOrderURL = source.readString();
            return info;
        }

        @Override
        public BillingInterfaceURL[] newArray(int size) {
            return new BillingInterfaceURL[size];
        }
    };
}
