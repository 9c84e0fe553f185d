// Stand-in for the billing helper library's DeviceInfo (the paying device), handed to the billing
// app inside UnifiedPaymentData. Only String, array and helper-object fields: UPHelper.valueOf
// turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    public String deviceUID;
    public String displayType;
    public String language;
    public String mcc;
    public String mnc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceUID);
        dest.writeString(displayType);
        dest.writeString(language);
        dest.writeString(mcc);
        dest.writeString(mnc);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            DeviceInfo info = new DeviceInfo();
            info.deviceUID = source.readString();
            info.displayType = source.readString();
            info.language = source.readString();
            info.mcc = source.readString();
            info.mnc = source.readString();
            return info;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
