/*
 * Stands in for the soft-SIM service app (package com.samsung.android.softsim, service
 * com.samsung.android.softsim.SoftsimService) that SoftsimAdapter binds. It holds a device root
 * certificate and a service certificate it issued (RSA, X.509), unwraps the AES key the roaming
 * server wrapped with the service certificate's key (RSA/ECB/PKCS1Padding), decrypts the IMSI
 * profile (16-byte IV || AES/CBC/PKCS5Padding of the profile JSON, see stub.RoamingServer) and keeps
 * it by IMSI. Enabling a profile on a 1-based slot puts its IMSI on that slot (through the host's
 * Phone callback), sets the status property "activated"/"deactivated" per slot, and broadcasts
 * com.samsung.android.softsim.ServiceStatus with status "on"/"off".
 */
package stub;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.samsung.android.softsim.Apn;
import com.samsung.android.softsim.ISoftsimService;
import com.samsung.android.softsim.base.SoftSIMInfo;
import com.samsung.android.softsim.common.domain.SoftsimCerts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SoftsimService extends ISoftsimService.Stub {
    public static final String PACKAGE = "com.samsung.android.softsim";
    public static final String SERVICE = "com.samsung.android.softsim.SoftsimService";
    public static final String VERSION = "3.5.00";

    /** The phone's part: slot (0-based) now shows this IMSI, or its own SIM again when imsi is null. */
    public interface Phone {
        void simChanged(int slot, String imsi);
    }

    private final Context context;
    private final Phone phone;
    private final String statusProperty;
    private final KeyPair serviceKeys;
    private final byte[] rootCert, serviceCert;
    private final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    private byte[] aesKey;
    private String activeImsi, networkMode;
    private int activeSlot = -1;

    public SoftsimService(Context context, Phone phone, String statusProperty) throws Exception {
        this.context = context;
        this.phone = phone;
        this.statusProperty = statusProperty;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair root = gen.generateKeyPair();
        serviceKeys = gen.generateKeyPair();
        rootCert = cert("Soft SIM device root", root.getPublic(), "Soft SIM device root", root.getPrivate());
        serviceCert = cert("Soft SIM service", serviceKeys.getPublic(), "Soft SIM device root", root.getPrivate());
    }

    @Override
    public synchronized SoftsimCerts acquireSoftsimCertificates() {
        return new SoftsimCerts(serviceCert, rootCert);
    }

    @Override
    public synchronized boolean saveRsaEncryptedSymmetricKey(byte[] key) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, serviceKeys.getPrivate());
            aesKey = rsa.doFinal(key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized String addAesEncryptedImsiRes(byte[] imsiRes) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(imsiRes, 0, 16));
            JSONObject profile = new JSONObject(new String(aes.doFinal(imsiRes, 16, imsiRes.length - 16), StandardCharsets.UTF_8));
            String imsi = profile.getString("IMSI");
            profiles.put(imsi, profile);
            return imsi;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized boolean removeImsiResource(String imsi) {
        return profiles.remove(imsi) != null;
    }

    @Override
    public synchronized String retrieveAllImsiResource() {
        StringBuilder all = new StringBuilder();
        for (String imsi : profiles.keySet()) {
            all.append("imsi = '").append(imsi).append("'\n");
        }
        return all.toString();
    }

    @Override
    public synchronized boolean initSoftsim(int slot, String imsi) {
        return profiles.containsKey(imsi) && (slot == 1 || slot == 2);
    }

    @Override
    public synchronized boolean enableSoftSIM(int slot, String imsi) {
        if (!initSoftsim(slot, imsi)) {
            return false;
        }
        if (activeSlot != -1 && activeSlot != slot) {
            switchSlot(activeSlot, null);
        }
        activeImsi = imsi;
        activeSlot = slot;
        switchSlot(slot, imsi);
        return true;
    }

    @Override
    public synchronized boolean disableSoftSIM(int slot, String imsi) {
        if (slot != activeSlot) {
            return false;
        }
        activeImsi = null;
        activeSlot = -1;
        switchSlot(slot, null);
        return true;
    }

    private void switchSlot(int slot, String imsi) {
        phone.simChanged(slot - 1, imsi);
        String[] status = SystemProperties.get(statusProperty, "default,default").split(",");
        status[slot - 1] = imsi != null ? "activated" : "deactivated";
        SystemProperties.set(statusProperty, status[0] + "," + status[1]);
        context.sendBroadcast(new Intent("com.samsung.android.softsim.ServiceStatus")
                .putExtra("status", imsi != null ? "on" : "off"));
    }

    @Override
    public synchronized String getCurrentActiveIMSI() {
        return activeImsi;
    }

    @Override
    public synchronized int getCurrentActiveSlot() {
        return activeSlot;
    }

    @Override
    public synchronized String getCurrentApnName() {
        return activeImsi == null ? null : profiles.get(activeImsi).optString("APN", null);
    }

    @Override
    public synchronized void setNetworkMode(String mode) {
        networkMode = mode;
    }

    // Members the app's SDK declares but no caller in the app reaches: answered as "nothing there".
    @Override public boolean addSoftSIMInfo(SoftSIMInfo sim) { return false; }
    @Override public Apn addApn(String name, String apn) { return null; }
    @Override public boolean removeApn(Apn apn) { return false; }
    @Override public Apn[] getApnFromTA(String imsi) { return null; }
    @Override public Apn[] getCurrentApnArray() { return null; }
    @Override public String[] getCurrentOplmn() { return null; }
    @Override public String[] getOplmnByImsi(String imsi) { return null; }
    @Override public String[] getAllImsi() { return null; }
    @Override public int getSavedImsiNumber() { return -1; }
    @Override public boolean removeAllImsiResource() { return false; }
    @Override public byte[] rsaDecrypt(byte[] data) { return null; }
    @Override public int getErrorNumber() { return 0; }
    @Override public String getErrorString(int errorNum) { return null; }

    // X.509 v1 certificate, DER-encoded by hand: subject and issuer are one common name, valid ten years.
    private static byte[] cert(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
        byte[] sha256WithRsa = der(0x30, der(0x06, bytes(0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 1, 1, 11)), bytes(5, 0));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30, der(0x02, BigInteger.valueOf(now).toByteArray()), sha256WithRsa, name(issuer),
                der(0x30, time(now - 86400000L), time(now + 3650 * 86400000L)), name(subject), key.getEncoded());
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(signer);
        sign.update(tbs);
        byte[] signature = sign.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        return der(0x30, tbs, sha256WithRsa, der(0x03, bits));
    }

    private static byte[] name(String cn) {
        return der(0x30, der(0x31, der(0x30, der(0x06, bytes(0x55, 4, 3)), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] time(long ms) {
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, utc.format(new Date(ms)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n > 255) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n > 127) {
            out.write(0x81);
        }
        out.write(n);
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
