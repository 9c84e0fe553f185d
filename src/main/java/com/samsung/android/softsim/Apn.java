/*
 * Carries one APN entry as four strings (display name, APN, mcc, mnc) that can cross process
 * boundaries through an Android Parcel. writeToParcel and the protected Parcel constructor, which
 * CREATOR calls, must keep the same field order because Parcel strings are read back by position.
 * equals and hashCode compare all four fields by value, so equal objects hash alike.
 */
package com.samsung.android.softsim;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO object encapsulating one APN
 */
public class Apn implements Parcelable {
    String name;
    String apnName;
    String mcc;
    String mnc;

    public Apn( String name, String apn, String mcc, String mnc ) {
        this.name = name;
        this.apnName = apn;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apnName;
    }

    @Override
    public String toString() {
        return "Apn{" +
                "name='" + name + '\'' +
                ", apnName='" + apnName + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                '}';
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, or values would be
        // swapped on the receiving side.
        dest.writeString(this.name);
        dest.writeString(this.apnName);
        dest.writeString(this.mcc);
        dest.writeString(this.mnc);
    }

    public static final Parcelable.Creator<Apn> CREATOR = new Parcelable.Creator<Apn>() {
        @Override
        public Apn createFromParcel( Parcel source) {
            return new Apn(source);
        }

        @Override
        public Apn[] newArray( int size) {
            return new Apn[size];
        }
    };

    protected Apn( Parcel in) {
        this.name = in.readString();
        this.apnName = in.readString();
        this.mcc = in.readString();
        this.mnc = in.readString();
    }

    @Override
    public boolean equals( Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Apn apn = (Apn) o;
        // equals is called on this object's fields, so a null field here throws
        // NullPointerException, while a null field in the other object simply yields false.
        return name.equals(apn.name) &&
                apnName.equals(apn.apnName) &&
                mcc.equals(apn.mcc) &&
                mnc.equals(apn.mnc);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals uses, with the usual multiplier of 31; any
        // null field throws NullPointerException here.
        int result = name.hashCode();
        result = 31 * result + apnName.hashCode();
        result = 31 * result + mcc.hashCode();
        result = 31 * result + mnc.hashCode();
        return result;
    }
}
