/*
 * Carries two certificates as raw byte arrays between Android components as a Parcelable. The
 * parcel writer and the Parcel constructor both use the order deviceRootCert then serviceCert, and
 * this order must stay in step on both sides.
 */
package com.samsung.android.softsim.common.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SoftsimCerts implements Parcelable {
    byte[] deviceRootCert;
    byte[] serviceCert;

    /**
     * The argument order is serviceCert first, which is the reverse of the parcel order; callers
     * must pass the service certificate first.
     */
    public SoftsimCerts(byte[] serviceCert, byte[] deviceRootCert) {
        this.deviceRootCert = deviceRootCert;
        this.serviceCert = serviceCert;
    }

    public byte[] getDeviceRootCert() {
        return deviceRootCert;
    }

    public byte[] getServiceCert() {
        return serviceCert;
    }

    @Override
    public String toString() {
        return "SoftsimCerts{" +
                "deviceRootCert=" + Arrays.toString(deviceRootCert) +
                ", serviceCert=" + Arrays.toString(serviceCert) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.deviceRootCert);
        dest.writeByteArray(this.serviceCert);
    }

    protected SoftsimCerts(Parcel in) {
        this.deviceRootCert = in.createByteArray();
        this.serviceCert = in.createByteArray();
    }

    public static final Parcelable.Creator<SoftsimCerts> CREATOR = new Parcelable.Creator<SoftsimCerts>() {
        @Override
        public SoftsimCerts createFromParcel(Parcel source) {
            return new SoftsimCerts(source);
        }

        @Override
        public SoftsimCerts[] newArray(int size) {
            return new SoftsimCerts[size];
        }
    };
}
