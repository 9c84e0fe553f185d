// Stand-in for the billing helper library's ServiceStoreInfo (the selling service and its callback
// URLs), handed to the billing app inside UnifiedPaymentData. Only String, array and helper-object
// fields: UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStoreInfo implements Parcelable {
    public String country;
    public String serviceURL;
    public String telNoForCS;
    public BillingInterfaceURL billingInterfaceURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(serviceURL);
        dest.writeString(telNoForCS);
        dest.writeParcelable(billingInterfaceURL, flags);
    }

    public static final Creator<ServiceStoreInfo> CREATOR = new Creator<ServiceStoreInfo>() {
        @Override
        public ServiceStoreInfo createFromParcel(Parcel source) {
            ServiceStoreInfo info = new ServiceStoreInfo();
            info.country = source.readString();
            info.serviceURL = source.readString();
            info.telNoForCS = source.readString();
            info.billingInterfaceURL = source.readParcelable(BillingInterfaceURL.class.getClassLoader());
            return info;
        }

        @Override
        public ServiceStoreInfo[] newArray(int size) {
            return new ServiceStoreInfo[size];
        }
    };
}
