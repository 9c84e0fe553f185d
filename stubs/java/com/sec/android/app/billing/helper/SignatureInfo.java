// Stand-in for the billing helper library's SignatureInfo (the server's signature over the order),
// handed to the billing app inside UnifiedPaymentData. Only String, array and helper-object
// fields: UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class SignatureInfo implements Parcelable {
    public String baseString;
    public String signature;
    public String timeStamp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseString);
        dest.writeString(signature);
        dest.writeString(timeStamp);
    }

    public static final Creator<SignatureInfo> CREATOR = new Creator<SignatureInfo>() {
        @Override
        public SignatureInfo createFromParcel(Parcel source) {
            SignatureInfo info = new SignatureInfo();
            info.baseString = source.readString();
            info.signature = source.readString();
            info.timeStamp = source.readString();
            return info;
        }

        @Override
        public SignatureInfo[] newArray(int size) {
            return new SignatureInfo[size];
        }
    };
}
