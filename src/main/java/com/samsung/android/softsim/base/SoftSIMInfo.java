/*
 * Holds one soft SIM profile as ten string fields and converts it between three forms: a JSON
 * string, an Android Parcel, and a length-prefixed binary stream. In each form the fields follow
 * one fixed order. The Parcel writer and the Parcel constructor must list the fields in the same
 * order, and so must pushItems and rawDataToSoftSimInfo. rawDataToSoftSimInfoArray reads a
 * four-int header, then decodes that many records one after another from the same stream. It goes
 * through getString and readBytes, which turn each size prefix into bytes and then into a UTF-8
 * string.
 */
package com.samsung.android.softsim.base;

import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.softsim.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SoftSIMInfo implements Parcelable {
    private static final String TAG = SoftSIMInfo.class.getSimpleName();

    private String imsi;
    private String ki;
    private String opc;
    private String apn;
    private String spn;
    private String simType;
    private String iccid;
    private String fplmn;
    private String plmn;
    private String msisdn;

    public SoftSIMInfo() {

    }

    /**
     * Only ten of the nineteen parameters are kept; username, password, cardNo, validDate, config,
     * pin, puk, packageName and cpu are accepted and dropped.
     */
    public SoftSIMInfo(String imsi, String username,  String iccid, String msisdn, String password, String cardNo,
                       String validDate, String config, String ki, String pin, String puk, String opc,
                       String packageName, String apn, String spn, String plmn, String fplmn, String cpu, String simType) {
        this.imsi = imsi;
        this.iccid = iccid;
        this.msisdn = msisdn;
        this.ki = ki;
        this.opc = opc;
        this.apn = apn;
        this.spn = spn;
        this.plmn = plmn;
        this.fplmn = fplmn;
        this.simType = simType;
    }

    public SoftSIMInfo(String imsi, String ki, String opc, String apn, String spn, String simType, String iccid,
                       String fplmn, String plmn, String msisdn) {
        this.imsi = imsi;
        this.ki = ki;
        this.opc = opc;
        this.apn = apn;
        this.spn = spn;
        this.simType = simType;
        this.iccid = iccid;
        this.fplmn = fplmn;
        this.plmn = plmn;
        this.msisdn = msisdn;
    }

    @TargetApi(19)
    private JSONArray string2JsonArray(String str) {
        JSONArray jsonArray = null;

        String[] strArray = str == null ? null : str.trim().split(",");

        if (strArray != null) {
            for (int i = 0; i < strArray.length; i++) {
                strArray[i] = strArray[i].trim();
            }
            try {
                jsonArray = new JSONArray(strArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    @Deprecated
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("imsi", imsi);
            jsonObject.put("ki", ki);
            jsonObject.put("opc", opc);
            jsonObject.put("apn",apn);
            jsonObject.put("spn",spn);
            jsonObject.put("simType", simType);
            jsonObject.put("iccid", iccid);

            JSONArray fplmnJsonArray = string2JsonArray(fplmn);
            jsonObject.putOpt("fplmn", fplmnJsonArray);

            JSONArray plmnJsonArray = string2JsonArray(plmn);
            jsonObject.putOpt("plmn", plmnJsonArray);

            jsonObject.put("msisdn",msisdn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Returns null if writing to the stream fails; otherwise the bytes hold the ten fields in the
     * order also used by rawDataToSoftSimInfo.
     */
    public byte[] getBytes() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);

        byte[] bit = null;

        try {
            pushItems(dos, imsi, ki, opc, apn, spn, simType, iccid,fplmn,plmn, msisdn);

            bit = baos.toByteArray();
            Utils.bytesToHex(bit, 31);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bit;
    }

    @Override
    public String toString() {
        return "SoftSIMInfo{" +
                "imsi='" + imsi + '\'' +
                ", ki='" + ki + '\'' +
                ", opc='" + opc + '\'' +
                ", apn='" + apn + '\'' +
                ", spn='" + spn + '\'' +
                ", simType='" + simType + '\'' +
                ", iccid='" + iccid + '\'' +
                ", fplmn='" + fplmn + '\'' +
                ", plmn='" + plmn + '\'' +
                ", msisdn='" + msisdn + '\'' +
                '}';
    }

    /**
     * Each field becomes two big-endian ints and then its bytes in the platform default charset.
     * The first int counts the whole record: for "abc" it writes 11, then 3, then the three bytes,
     * and 4 + 4 + 3 = 11.
     */
    private void pushItems(DataOutputStream dos, String... item) throws IOException {
        for (String s : item) {
            byte[] bytes = s.getBytes();
            dos.writeInt(bytes.length + 8);
            dos.writeInt(bytes.length);
            dos.write(bytes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imsi);
        dest.writeString(this.ki);
        dest.writeString(this.opc);
        dest.writeString(this.apn);
        dest.writeString(this.spn);
        dest.writeString(this.simType);
        dest.writeString(this.iccid);
        dest.writeString(this.fplmn);
        dest.writeString(this.plmn);
        dest.writeString(this.msisdn);
    }

    protected SoftSIMInfo(Parcel in) {
        this.imsi = in.readString();
        this.ki = in.readString();
        this.opc = in.readString();
        this.apn = in.readString();
        this.spn = in.readString();
        this.simType = in.readString();
        this.iccid = in.readString();
        this.fplmn = in.readString();
        this.plmn = in.readString();
        this.msisdn = in.readString();
    }

    public static final Parcelable.Creator<SoftSIMInfo> CREATOR = new Parcelable.Creator<SoftSIMInfo>() {
        @Override
        public SoftSIMInfo createFromParcel(Parcel source) {
            return new SoftSIMInfo(source);
        }

        @Override
        public SoftSIMInfo[] newArray(int size) {
            return new SoftSIMInfo[size];
        }
    };

    /**
     * A size prefix of 0 gives null; otherwise that many bytes are read and decoded as UTF-8.
     * Stream errors are rethrown as a plain Exception so the single catch in rawDataToSoftSimInfo
     * covers them.
     */
    private static String getString(DataInputStream dis, String tag) throws Exception {
        try {
            int size = dis.readInt();
            String s;
            if (size == 0) {
                s = null;
            } else {
                byte[] buff = readBytes(dis, size);
                s = new String(buff, "utf-8");
            }
            return s;

        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("Invalid raw data");
        }

    }

    /**
     * Reads exactly size bytes in chunks of at most 8192, so the buffer grows only as bytes
     * actually arrive. For example, size 20000 reads 8192, 8192 and then 3616 bytes, looping
     * further if read returns fewer. A negative size or an early end of stream throws.
     */
    private static byte[] readBytes(DataInputStream dis, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid field size: " + size);
        }
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new IOException("Unexpected end of raw data");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Fills the fields in stream order. A failure on any field discards the partly filled object
     * and returns null, leaving the stream positioned wherever the failure happened.
     */
    public static SoftSIMInfo rawDataToSoftSimInfo(DataInputStream dis) {
        SoftSIMInfo simInfo = new SoftSIMInfo();

        try {
            simInfo.imsi = getString(dis, "imsi");
            simInfo.ki = getString(dis, "ki");
            simInfo.opc = getString(dis, "opc");
            simInfo.apn = getString(dis, "apn");
            simInfo.spn = getString(dis, "spn");
            simInfo.simType = getString(dis, "simType");
            simInfo.iccid = getString(dis, "iccid");
            simInfo.fplmn = getString(dis, "fplmn");
            simInfo.plmn = getString(dis, "plmn");
            simInfo.msisdn = getString(dis, "msisdn");
        } catch (Exception e) {
            e.printStackTrace();
            simInfo = null;
        }
        return simInfo;
    }

    /**
     * Decodes one record from the window of rawData that starts at off and spans size bytes.
     */
    public static SoftSIMInfo rawDataToSoftSimInfo(byte[] rawData, int off, int size) {
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData, off, size);

        DataInputStream dis = new DataInputStream(bais);

        SoftSIMInfo simInfo = new SoftSIMInfo();

        simInfo = rawDataToSoftSimInfo(dis);
        return simInfo;
    }

    /**
     * The size argument is only logged; the whole rawData array is read.
     */
    public static SoftSIMInfo[] rawDataToSoftSimInfoArray(byte[] rawData, int size) {
        Log.d(TAG, "rawDataToSoftSimInfoArray: size " + size);
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);

        DataInputStream dis = new DataInputStream(bais);

        UsimHeader usimHeader = new UsimHeader(dis);

        // Each record needs at least its 4-byte size prefix, so the count is capped at the
        // remaining bytes divided by 4. With 40 bytes left after the header, at most 10 records
        // are accepted; a larger or negative count yields an empty array.
        if (usimHeader.number < 0 || usimHeader.number > bais.available() / 4) {
            Log.e(TAG, "rawDataToSoftSimInfoArray: invalid number " + usimHeader.number);
            return new SoftSIMInfo[0];
        }

        SoftSIMInfo[] simInfoArray = new SoftSIMInfo[usimHeader.number];

        // Records are read back to back from one stream, so a record that fails to decode is
        // stored as null and later records start wherever that failure left the stream.
        for (int i = 0; i < usimHeader.number; i++) {
            simInfoArray[i] = rawDataToSoftSimInfo(dis);
        }
        return simInfoArray;
    }

    /**
     * Reads four big-endian ints in the order magic, offset, number, length. If the input is too
     * short, the fields not yet read stay 0, so a short header gives number 0 and an empty result
     * array.
     */
    static class UsimHeader {
        int magic;
        int offset;
        int length;
        int number;

        UsimHeader(DataInputStream dis) {
            try {
                magic = dis.readInt();
                offset = dis.readInt();
                number = dis.readInt();
                length = dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "UsimHeader{" +
                    "length=" + length +
                    ", magic=" + magic +
                    ", offset=" + offset +
                    ", number=" + number +
                    '}';
        }
    }
}
