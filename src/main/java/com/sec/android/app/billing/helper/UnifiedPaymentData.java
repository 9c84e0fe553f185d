/*
 * Bundles one payment request's identifiers, free-form strings and nested info objects into a
 * Parcelable so it can be passed between Android components in a Parcel. writeToParcel emits six
 * strings, then eight nested Parcelables, then platformCode. readFromParcel, reached through
 * CREATOR, reads them back in the same order into a fresh instance. The two methods share no state
 * but must stay in lockstep, because a Parcel is read by position, not by name.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("deprecation")
public class UnifiedPaymentData implements Parcelable {
    public String appServiceID;
    public BillingServerInfo billingServerInfo;
    public DeviceInfo deviceInfo;
    public String extraData;
    @Deprecated
    public String libraryVersion;
    public PaymentInfo paymentInfo;
    public ProductInfo productInfo;
    public SandBoxData sandBoxData;
    public ServiceStoreInfo serviceStoreInfo;
    public SignatureInfo signatureInfo;
    public String storeRequestID;
    @Deprecated
    public String testApk;
    @Deprecated
    public String timeOffset;
    public UserInfo userInfo;
    @Deprecated
    private String platformCode = "A";

    public UnifiedPaymentData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Deprecated fields are still written in their slots; dropping any of them would shift
        // every later value and break readers that expect this layout.
        dest.writeString(appServiceID);
        dest.writeString(extraData);
        dest.writeString(libraryVersion);
        dest.writeString(storeRequestID);
        dest.writeString(testApk);
        dest.writeString(timeOffset);
        // writeParcelable records each nested object's class name before its data, and a null
        // field is sent as a null marker that reads back as null.
        dest.writeParcelable(billingServerInfo, 0);
        dest.writeParcelable(deviceInfo, 0);
        dest.writeParcelable(paymentInfo, 0);
        dest.writeParcelable(productInfo, 0);
        dest.writeParcelable(sandBoxData, 0);
        dest.writeParcelable(serviceStoreInfo, 0);
        dest.writeParcelable(signatureInfo, 0);
        dest.writeParcelable(userInfo, 0);
        // Written last, so it must also stay the last value read in readFromParcel.
        dest.writeString(platformCode);
    }

    public static UnifiedPaymentData readFromParcel(Parcel source) {
        UnifiedPaymentData unifiedPaymentData = new UnifiedPaymentData();
        unifiedPaymentData.appServiceID = source.readString();
        unifiedPaymentData.extraData = source.readString();
        unifiedPaymentData.libraryVersion = source.readString();
        unifiedPaymentData.storeRequestID = source.readString();
        unifiedPaymentData.testApk = source.readString();
        unifiedPaymentData.timeOffset = source.readString();
        // Each nested read passes that class's own loader so the class name recorded by
        // writeParcelable can be resolved on the receiving side.
        unifiedPaymentData.billingServerInfo = (BillingServerInfo) source.readParcelable(BillingServerInfo.class.getClassLoader());
        unifiedPaymentData.deviceInfo = (DeviceInfo) source.readParcelable(DeviceInfo.class.getClassLoader());
        unifiedPaymentData.paymentInfo = (PaymentInfo) source.readParcelable(PaymentInfo.class.getClassLoader());
        unifiedPaymentData.productInfo = (ProductInfo) source.readParcelable(ProductInfo.class.getClassLoader());
        unifiedPaymentData.sandBoxData = (SandBoxData) source.readParcelable(SandBoxData.class.getClassLoader());
        unifiedPaymentData.serviceStoreInfo = (ServiceStoreInfo) source.readParcelable(ServiceStoreInfo.class.getClassLoader());
        unifiedPaymentData.signatureInfo = (SignatureInfo) source.readParcelable(SignatureInfo.class.getClassLoader());
        unifiedPaymentData.userInfo = (UserInfo) source.readParcelable(UserInfo.class.getClassLoader());
        unifiedPaymentData.platformCode = source.readString();
        return unifiedPaymentData;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public UnifiedPaymentData createFromParcel(Parcel source) {
            // Delegates to readFromParcel so the Parcel framework and direct callers share one
            // decoding path.
            return readFromParcel(source);
        }

        @Override
        public UnifiedPaymentData[] newArray(int size) {
            return new UnifiedPaymentData[size];
        }
    };
}
