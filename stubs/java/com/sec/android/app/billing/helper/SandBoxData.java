// Stand-in for the billing helper library's SandBoxData (test-purchase settings; the app sets
// none), handed to the billing app inside UnifiedPaymentData. Only String, array and helper-object
// fields: UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class SandBoxData implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SandBoxData> CREATOR = new Creator<SandBoxData>() {
        @Override
        public SandBoxData createFromParcel(Parcel source) {
            return new SandBoxData();
        }

        @Override
        public SandBoxData[] newArray(int size) {
            return new SandBoxData[size];
        }
    };
}
