/*
 * Carries one user's account fields, including an access token, as five strings in a Parcelable
 * that travels nested inside UnifiedPaymentData.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    public String accessToken;
    public String authAppID;
    public String userEmail;
    public String userID;
    public String userName;

    public UserInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Fixed order is accessToken, authAppID, userEmail, userID, userName; readFromParcel reads
        // by position, so reordering here without matching it there would swap values between
        // fields.
        dest.writeString(accessToken);
        dest.writeString(authAppID);
        dest.writeString(userEmail);
        dest.writeString(userID);
        dest.writeString(userName);
    }

    public static UserInfo readFromParcel(Parcel source) {
        UserInfo userInfo = new UserInfo();
        userInfo.accessToken = source.readString();
        userInfo.authAppID = source.readString();
        userInfo.userEmail = source.readString();
        userInfo.userID = source.readString();
        userInfo.userName = source.readString();
        return userInfo;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Parcel.readParcelable finds this CREATOR when decoding the nested userInfo field,
            // and it delegates to readFromParcel.
            return readFromParcel(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
