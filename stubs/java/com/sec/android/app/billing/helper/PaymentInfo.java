// Stand-in for the billing helper library's PaymentInfo (how the order is paid), handed to the
// billing app inside UnifiedPaymentData. Only String, array and helper-object fields:
// UPHelper.valueOf turns every declared field into JSON.
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInfo implements Parcelable {
    public String confirmPasswordYN;
    public String exceptionPaymentMethods;
    public String freeTrialPeriod;
    public String freeTrialPeriodType;
    public String giftCardnCouponYN;
    public String paymentType;
    public String subscriptionPeriod;
    public String subscriptionPeriodType;
    public String subscriptionStartDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(confirmPasswordYN);
        dest.writeString(exceptionPaymentMethods);
        dest.writeString(freeTrialPeriod);
        dest.writeString(freeTrialPeriodType);
        dest.writeString(giftCardnCouponYN);
        dest.writeString(paymentType);
        dest.writeString(subscriptionPeriod);
        dest.writeString(subscriptionPeriodType);
        dest.writeString(subscriptionStartDate);
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            PaymentInfo info = new PaymentInfo();
            info.confirmPasswordYN = source.readString();
            info.exceptionPaymentMethods = source.readString();
            info.freeTrialPeriod = source.readString();
            info.freeTrialPeriodType = source.readString();
            info.giftCardnCouponYN = source.readString();
            info.paymentType = source.readString();
            info.subscriptionPeriod = source.readString();
            info.subscriptionPeriodType = source.readString();
            info.subscriptionStartDate = source.readString();
            return info;
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
