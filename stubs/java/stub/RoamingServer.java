/*
 * Stands in for the roaming service server that the app's request composers talk to
 * (roamingnetwork/network/RequestComposer/**). A small HTTP server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 with a free port; start() returns its base URL "http://127.0.0.1:<port>/", which the
 * start command and the tests put in the system property "roaming.server.url".
 *
 * Protocol: every path below the base ("gr-api/..."), GET with a query or POST with a form-encoded
 * body; answers are JSON {"resultCode":0,"resultMessage":"success",...} with HTTP 200, errors are
 * {"resultCode":N,"resultMessage":...} with a non-2xx status. JSON keys are the field names of the
 * app's ResponseStruct classes.
 *  - x-gr-accesskey (every request): AES of "global-roaming|yyyy-MM-dd HH:mm:ss" (GMT) with the key in
 *    the system property "roaming.key", same scheme as roamingnetwork.network.Util.AESUtil; unreadable
 *    → 1002, more than 5 minutes off the server clock → 1005.
 *  - account/signIn (x-gr-accesstoken, x-gr-deviceuid; sppId, authUrl, modelId) → userId. The stand-in
 *    cannot ask the account server who owns a token, so an account is the device that signs in; a new
 *    sign-in replaces the token and keeps the user id. Order paths need x-gr-userid (unknown → 1003)
 *    and its current x-gr-accesstoken (else 1004).
 *  - product/retrieveAllProducts[?version=], product/checkAvailable?productId=, product/retrieveAllCountries,
 *    <a.b.c>/support/retrieveAllAdvertise|retrieveScreenAdvertise[?version=], support/retrieveAllAnnounce,
 *    account/getTerms, image/<name>.png, content/<name>, support/checkUpdate?versionCode= (→ update 0 none,
 *    1 critical, 2 normal, versionCode, versionName of the published release).
 *    Catalogue and ad lists carry a version (a hash of their content); a client that sends the current
 *    version gets an empty list. Promotions: limitPerDevice counted per x-gr-deviceuid (4002), at most
 *    DAY_LIMIT reservations per device and day (4003).
 *  - order/getRandom?productId= → random (a nonce for this user and product, used once, 10 minutes).
 *  - order/preOrder (productId, quantity, deviceRootCert, serviceCert, Random) → orderId, key, imsiResource;
 *    order/getImsiProfile?orderId&deviceRootCert&serviceCert&Random → key, imsiResource. The older
 *    rsaPublic variants are refused (1101: Random missing). Bad nonce or certificate → 8001.
 *  - order/getOrderList, getPaymentStatus, initPayment, cancelOrder, refundOrder, renewOrder,
 *    network/initActivation, setActivation, getRemain (orderId=...). Unknown order → 5001, wrong status → 7100.
 * Orders: ORD (unpaid: pay within 24 h; paid: activate within 30 days, else OVD) → ACT (setActivation
 * needs a successful payment, else 5003) → TER at its end or when its traffic is used up; CAN (cancel,
 * unpaid only); refund of a paid, not activated order RFI → RFS/RFF; renew of ACT (renewable and
 * renewCount < renewLimit, else 4001; needs a new successful payment, else 5003).
 * Payments: initPayment opens one ("INI", signatureInfo baseString/signature/timeStamp); getPaymentStatus
 * answers "INI", "SUC", "FAI" or "NON" (none open). Only billingResult(orderId, paid), called by tests in
 * place of the billing server, turns it into "SUC"/"FAI" (or settles a refund); activation or renew uses it up.
 * Other test hooks: advanceClock(minutes), useTraffic(orderId, kb), publishRelease(code, name, critical),
 * reissueProfile(orderId), endIn(orderId, minutes).
 *
 * SIM profile format (read by the soft-SIM stand-in): each order gets one profile, a UTF-8 JSON object
 * with the keys of ResponseStruct.Order.imsiResource: IMSI, KI, OPC, APN, SPN, SIM_TYPE, ICCID, MSISDN
 * (strings), FPLMN, MCCMNC (string arrays). Each delivery makes a fresh 128-bit AES key:
 *   key          = Base64( RSA/ECB/PKCS1Padding( raw AES key ) with the public key of the X.509 serviceCert sent )
 *   imsiResource = Base64( 16-byte IV || AES/CBC/PKCS5Padding( profile JSON ) )
 * Base64 is the standard alphabet without line breaks.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RoamingServer {
    private static final long MIN = 60000L, DAY = 1440 * MIN, KEY_WINDOW = 5 * MIN;
    private static final int DAY_LIMIT = 5;
    private static final List<String> POSTS = Arrays.asList("account/signIn", "network/initActivation",
            "network/setActivation", "order/initPayment", "order/preOrder", "order/cancelOrder",
            "order/refundOrder", "order/renewOrder");
    private static final List<String> HELD = Arrays.asList("ORD", "ACT", "TER", "RFI", "RFF");

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static class User { String id, token, device, sppId; }

    private static class Ord {
        int id, qty, renewCount, reissues;
        String orderId, userId, device, status = "ORD", payStatus, profile;
        Map<String, Object> product;
        long created, deadline, paid, begin, end, totalKb, usedKb;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final byte[] paySecret = new byte[32];
    private final long started = System.currentTimeMillis();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Map<String, Object>> countries = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    private final List<Map<String, Object>> banners = new ArrayList<>(), screens = new ArrayList<>(),
            announces = new ArrayList<>();
    private final Map<String, String[]> nonces = new HashMap<>();
    private final Map<String, Ord> orders = new LinkedHashMap<>();
    private int seq, releaseCode = 100000;
    private String releaseName = "1.0.00";
    private boolean releaseCritical;
    private long skew;
    private HttpServer http;
    private String base;

    public RoamingServer() {
        rnd.nextBytes(paySecret);
        country("CN", "Asia", "China", "中国", "46000");
        country("HK", "Asia", "Hong Kong", "香港", "45400");
        country("MO", "Asia", "Macau", "澳门", "45501");
        country("TW", "Asia", "Taiwan", "台湾", "46692");
        country("JP", "Asia", "Japan", "日本", "44010");
        country("KR", "Asia", "Korea", "韩国", "45005");
        country("TH", "Asia", "Thailand", "泰国", "52001");
        country("SG", "Asia", "Singapore", "新加坡", "52501");
        country("US", "North America", "USA", "美国", "310260");
        country("GB", "Europe", "United Kingdom", "英国", "23415");
        country("FR", "Europe", "France", "法国", "20801");
        country("DE", "Europe", "Germany", "德国", "26201");
        country("AU", "Oceania", "Australia", "澳大利亚", "50501");
        product("P263JP0001", "Japan unlimited data", "日本不限流量", "25", "PO", 1, 0, "HC", 1, 5, "JP");
        product("P263KR0001", "Korea unlimited data", "韩国不限流量", "20", "PO", 1, 0, "HC", 2, 5, "KR");
        product("P263TH0001", "Thailand unlimited data", "泰国不限流量", "15", "PO", 1, 0, "HC", 3, 5, "TH");
        product("P263US0001", "USA unlimited data", "美国不限流量", "35", "PO", 1, 0, "HC", 4, 5, "US");
        product("PRETFR0001", "France unlimited data", "法国不限流量", "30", "PO", 1, 0, "HC", 5, 5, "FR");
        product("P263HK0001", "Hong Kong 1GB", "香港1GB流量", "38", "TO", 7, 1048576, "HC", 6, 3, "HK");
        product("P263TW0001", "Taiwan unlimited data", "台湾不限流量", "18", "PO", 1, 0, "HC", 7, 5, "TW");
        product("PRETAU0001", "Australia unlimited data", "澳大利亚不限流量", "40", "PO", 1, 0, "HC", 8, 5, "AU");
        product("PRETEU0001", "Europe 3 countries", "欧洲三国", "45", "PO", 1, 0, "GP", 1, 5, "FR", "DE", "GB");
        product("P263AS0001", "Asia 7 regions", "亚洲七地", "32", "PO", 1, 0, "GP", 2, 5, "JP", "KR", "TH", "SG", "HK", "MO", "TW");
        product("P263SG0001", "Singapore 2GB 3 days", "新加坡2GB三天", "45", "PT", 3, 2097152, "GP", 3, 2, "SG");
        Map<String, Object> promo = product("P263JP0002", "Japan first-day offer", "日本首日特惠", "9.9", "PO", 1, 0, "HC", 1, 0, "JP");
        promo.put("isPromotion", true);
        promo.put("originProductId", "P263JP0001");
        promo.put("originPrice", "25");
        promo.put("limitPerDevice", 1);
        promo.put("beginTime", time(started - DAY));
        promo.put("endTime", time(started + 30 * DAY));
        ad(banners, "summer_japan", "SLD", 1);
        ad(banners, "europe_trip", "SLD", 2);
        ad(banners, "asia_pass", "SLD", 3);
        ad(screens, "welcome", "SCN", 0);
        ad(screens, "go_abroad", "SCN", 0);
        announce("Service notice", "Japan packages now include 4G on every network.", 20, "Updated");
        announce("New destinations", "Singapore and Australia packages are on sale.", 72, "New");
        announce("Welcome", "Buy a data package before you travel and switch it on when you land.", 240, "New");
    }

    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "roaming-server"); t.setDaemon(true); return t; }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public synchronized void stop() { if (http != null) http.stop(0); http = null; }

    /** A billing result reaching the server (only tests send one): settles the open payment or refund. */
    public synchronized boolean billingResult(String orderId, boolean paid) {
        Ord o = orders.get(orderId);
        if (o == null) return false;
        tick(o);
        if ("RFI".equals(o.status)) {
            o.status = paid ? "RFS" : "RFF";
            return true;
        }
        if (!"INI".equals(o.payStatus)) return false;
        o.payStatus = paid ? "SUC" : "FAI";
        if (paid && "ORD".equals(o.status) && o.paid == 0) {
            o.paid = now();
            o.deadline = o.paid + 30 * DAY;
        }
        return true;
    }

    /** Moves the server clock on (time anomaly, order deadlines). */
    public synchronized void advanceClock(long minutes) { skew += minutes * MIN; }

    /** Traffic used on an active order, as the network would report it. */
    public synchronized void useTraffic(String orderId, long kb) { orders.get(orderId).usedKb += kb; }

    /** Moves an order's end (end of use once active, else its payment or activation deadline) to minutes from now. */
    public synchronized void endIn(String orderId, long minutes) {
        Ord o = orders.get(orderId);
        if (o.end == 0) o.deadline = now() + minutes * MIN; else o.end = now() + minutes * MIN;
    }

    /** The operator moves an order to a new IMSI profile (announced to the phone by a type-10 push). */
    public synchronized void reissueProfile(String orderId) {
        Ord o = orders.get(orderId);
        o.reissues++;
        o.profile = profile(o);
    }

    /** Takes the store's banners and splash ads off: they stay listed, no longer released. */
    public synchronized void withdrawAds() {
        for (Map<String, Object> a : banners) a.put("status", "WDR");
        for (Map<String, Object> a : screens) a.put("status", "WDR");
    }

    /** Publishes a new app release for the update check. */
    public synchronized void publishRelease(int versionCode, String versionName, boolean critical) {
        releaseCode = versionCode;
        releaseName = versionName;
        releaseCritical = critical;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/gr-api/(\\d+\\.\\d+\\.\\d+/)?", "");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (post != POSTS.contains(path)) throw new Fail(1001, "no such request: " + ex.getRequestMethod() + " " + path);
            Object r;
            synchronized (this) { r = route(path, q, ex.getRequestHeaders()); }
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8";
            } else {
                Map<String, Object> m = result(0, "success");
                m.putAll((Map<String, Object>) r);
                out = gson.toJson(m).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            int code = e instanceof Fail ? ((Fail) e).code : 7999;
            status = code == 1001 ? 404 : code < 1100 ? 401 : code < 4000 ? 400 : code < 7999 ? 409 : 500;
            out = gson.toJson(result(code, String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object route(String path, Map<String, String> q, Headers h) throws Exception {
        if (path.startsWith("image/")) return png(path);
        if (path.startsWith("content/")) return ("<html><body><h1>" + path.substring(8) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        checkKey(h.getFirst("x-gr-accesskey"));
        Map<String, Object> r = new LinkedHashMap<>();
        switch (path) {
            case "account/signIn": {
                String token = h.getFirst("x-gr-accesstoken"), device = h.getFirst("x-gr-deviceuid");
                if (empty(token)) throw new Fail(1004, "no access token");
                if (empty(device)) throw new Fail(1101, "no device uid");
                User u = null;
                for (User x : users.values()) if (x.device.equals(device)) u = x;
                if (u == null) {
                    u = new User();
                    u.id = "GR" + hex(8);
                    u.device = device;
                    users.put(u.id, u);
                }
                u.token = token;
                u.sppId = q.get("sppId");
                r.put("userId", u.id);
                return r;
            }
            case "account/getTerms":
                r.put("termsList", Arrays.asList(map("termsDate", "2024-01-01", "termsUrl", base + "gr-api/content/terms",
                        "termsVersion", 1, "termsLang", q.containsKey("countryCode") ? q.get("countryCode") : "CN")));
                return r;
            case "product/retrieveAllProducts":
                return list(r, "product", new ArrayList<>(products.values()), q.get("version"));
            case "product/retrieveAllCountries":
                r.put("countryCount", countries.size());
                r.put("countryList", new ArrayList<>(countries.values()));
                return r;
            case "product/checkAvailable": {
                Map<String, Object> p = product(q.get("productId"));
                String device = h.getFirst("x-gr-deviceuid");
                r.put("available", String.valueOf(onSale(p)));
                int limit = (Integer) p.get("limitPerDevice");
                r.put("remainPerDevice", limit > 0 ? String.valueOf(Math.max(0, limit - held(device, p))) : "");
                if (Boolean.TRUE.equals(p.get("isPromotion"))) r.put("originProduct", products.get(p.get("originProductId")));
                return r;
            }
            case "support/retrieveAllAdvertise":
                return list(r, "advertise", banners, q.get("version"));
            case "support/retrieveScreenAdvertise":
                return list(r, "advertise", screens, q.get("version"));
            case "support/retrieveAllAnnounce":
                r.put("announceCount", announces.size());
                r.put("announceList", announces);
                return r;
            case "support/checkUpdate": {
                int code = Integer.parseInt(need(q, "versionCode"));
                r.put("versionCode", releaseCode);
                r.put("versionName", releaseName);
                r.put("update", releaseCode <= code ? 0 : releaseCritical ? 1 : 2);
                return r;
            }
        }
        User u = user(h);
        switch (path) {
            case "order/getRandom": {
                String id = (String) product(q.get("productId")).get("id"), n = hex(16);
                nonces.put(n, new String[]{u.id, id, String.valueOf(now() + 10 * MIN)});
                r.put("random", n);
                return r;
            }
            case "order/preOrder": {
                Map<String, Object> p = product(need(q, "productId"));
                int qty = qty(q);
                String device = need(h, "x-gr-deviceuid"), today = time(now()).substring(0, 10);
                String nonce = need(q, "Random"), root = need(q, "deviceRootCert"), cert = need(q, "serviceCert");
                if (!onSale(p)) throw new Fail(5004, "product not on sale");
                int day = 0;
                for (Ord o : orders.values()) if (o.device.equals(device) && time(o.created).startsWith(today)) day++;
                if (day >= DAY_LIMIT) throw new Fail(4003, "daily reservation limit reached");
                int limit = (Integer) p.get("limitPerDevice");
                if (limit > 0 && held(device, p) + qty > limit) throw new Fail(4002, "limit per device reached");
                useNonce(nonce, u, (String) p.get("id"));
                cert(root);
                Ord o = new Ord();
                o.id = ++seq;
                o.orderId = "GR" + time(now()).replaceAll("\\D", "").substring(0, 8) + String.format("%06d", seq);
                o.userId = u.id;
                o.device = device;
                o.qty = qty;
                o.product = new LinkedHashMap<>(p);
                o.created = now();
                o.deadline = o.created + DAY;
                o.profile = profile(o);
                String[] sent = wrap(cert, o.profile);
                orders.put(o.orderId, o);
                r.put("orderId", o.orderId);
                r.put("key", sent[0]);
                r.put("imsiResource", sent[1]);
                return r;
            }
            case "order/getOrderList": {
                List<Object> list = new ArrayList<>();
                for (Ord o : orders.values()) {
                    if (!o.userId.equals(u.id) || (q.containsKey("orderId") && !o.orderId.equals(q.get("orderId")))) continue;
                    tick(o);
                    list.add(map("id", o.id, "productId", o.product.get("id"), "orderId", o.orderId, "status", o.status,
                            "remainTime", "ACT".equals(o.status) ? String.valueOf((o.end - now()) / MIN) : "",
                            "beginTime", o.begin == 0 ? "" : time(o.begin), "endTime", time(o.end == 0 ? o.deadline : o.end),
                            "renewable", renewable(o), "renewCount", o.renewCount, "paymentTime", o.paid == 0 ? "" : time(o.paid),
                            "product", o.product, "quantity", String.valueOf(o.qty)));
                }
                r.put("orderList", list);
                return r;
            }
        }
        Ord o = orders.get(need(q, "orderId"));
        if (o == null || !o.userId.equals(u.id)) throw new Fail(5001, "no such order");
        tick(o);
        switch (path) {
            case "order/getImsiProfile": {
                if (!"ORD".equals(o.status) && !"ACT".equals(o.status)) throw new Fail(7100, "order is " + o.status);
                useNonce(need(q, "Random"), u, (String) o.product.get("id"));
                cert(need(q, "deviceRootCert"));
                String[] sent = wrap(need(q, "serviceCert"), o.profile);
                r.put("key", sent[0]);
                r.put("imsiResource", sent[1]);
                return r;
            }
            case "order/getPaymentStatus":
                r.put("status", o.payStatus == null ? "NON" : o.payStatus);
                return r;
            case "order/initPayment": {
                if (!("ORD".equals(o.status) && o.paid == 0 || "ACT".equals(o.status)) || "SUC".equals(o.payStatus))
                    throw new Fail(7100, "nothing to pay for order " + o.status);
                o.payStatus = "INI";
                String ts = String.valueOf(now()), bs = "orderId=" + o.orderId + "&productId=" + o.product.get("id") + "&timeStamp=" + ts;
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(paySecret, "HmacSHA256"));
                r.put("signatureInfo", map("baseString", bs, "signature",
                        Base64.getEncoder().encodeToString(mac.doFinal(bs.getBytes(StandardCharsets.UTF_8))), "timeStamp", ts));
                return r;
            }
            case "order/cancelOrder":
                if (!"ORD".equals(o.status) || o.paid != 0) throw new Fail(7100, "cannot cancel order " + o.status);
                o.status = "CAN";
                o.payStatus = null;
                return r;
            case "order/refundOrder":
                if (!"ORD".equals(o.status) || o.paid == 0) throw new Fail(7100, "cannot refund order " + o.status);
                o.status = "RFI";
                return r;
            case "network/initActivation":
            case "network/setActivation":
                if (!"ORD".equals(o.status)) throw new Fail(7100, "cannot activate order " + o.status);
                if (o.paid == 0) throw new Fail(5003, "order not paid");
                if (path.equals("network/initActivation")) return r;
                o.status = "ACT";
                o.payStatus = null;
                o.begin = o.end = now();
                grant(o, o.qty);
                r.put("startTime", time(o.begin));
                r.put("endTime", time(o.end));
                r.put("status", o.status);
                return r;
            case "network/getRemain":
                if (!"ACT".equals(o.status)) throw new Fail(7100, "order is " + o.status);
                r.put("remainTime", (int) ((o.end - now()) / MIN));
                r.put("remainSize", (int) Math.max(0, o.totalKb - o.usedKb));
                r.put("beginTime", time(o.begin));
                r.put("endTime", time(o.end));
                return r;
            case "order/renewOrder": {
                if (!"ACT".equals(o.status)) throw new Fail(7100, "cannot renew order " + o.status);
                if (!renewable(o)) throw new Fail(4001, "order not renewable");
                int qty = qty(q);
                if (!"SUC".equals(o.payStatus)) throw new Fail(5003, "renewal not paid");
                o.payStatus = null;
                o.renewCount++;
                grant(o, qty);
                return r;
            }
        }
        throw new Fail(1001, "no such request: " + path);
    }

    // ---- rules ----

    private long now() { return System.currentTimeMillis() + skew; }

    private void tick(Ord o) {
        if ("ORD".equals(o.status) && now() > o.deadline) o.status = "OVD";
        if ("ACT".equals(o.status) && (now() >= o.end || o.totalKb > 0 && o.usedKb >= o.totalKb)) o.status = "TER";
    }

    private boolean renewable(Ord o) {
        return Boolean.TRUE.equals(o.product.get("renewable")) && o.renewCount < (Integer) o.product.get("renewLimit");
    }

    /** PO: days per set; TO: traffic per set, valid for days; PT: both per set. */
    private void grant(Ord o, int qty) {
        String unit = (String) o.product.get("quantityUnit");
        long days = (Integer) o.product.get("days") * DAY;
        if ("TO".equals(unit)) o.end = Math.max(o.end, now() + days);
        else o.end += days * qty;
        if (!"PO".equals(unit)) o.totalKb += (long) (Integer) o.product.get("trafficSize") * qty;
    }

    private boolean onSale(Map<String, Object> p) {
        String t = time(now());
        return t.compareTo((String) p.get("beginTime")) >= 0 && t.compareTo((String) p.get("endTime")) <= 0;
    }

    private int held(String device, Map<String, Object> p) {
        int n = 0;
        for (Ord o : orders.values()) {
            tick(o);
            if (o.device.equals(device) && o.product.get("id").equals(p.get("id")) && HELD.contains(o.status)) n += o.qty;
        }
        return n;
    }

    private void checkKey(String accessKey) {
        String plain;
        long t;
        try {
            plain = decryptAccessKey(accessKey, System.getProperty("roaming.key"));
            if (!plain.startsWith("global-roaming|")) throw new IllegalArgumentException();
            t = format().parse(plain.substring(15)).getTime();
        } catch (Exception e) {
            throw new Fail(1002, "invalid access key");
        }
        if (Math.abs(now() - t) > KEY_WINDOW) throw new Fail(1005, "request time out of range");
    }

    /** Same scheme as the app's AESUtil. */
    private static String decryptAccessKey(String enc, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
    }

    private User user(Headers h) {
        User u = users.get(h.getFirst("x-gr-userid"));
        if (u == null) throw new Fail(1003, "unknown user");
        if (!u.token.equals(h.getFirst("x-gr-accesstoken"))) throw new Fail(1004, "invalid access token");
        return u;
    }

    private Map<String, Object> product(String id) {
        Map<String, Object> p = products.get(id);
        if (p == null) throw new Fail(5004, "no such product");
        return p;
    }

    private void useNonce(String nonce, User u, String productId) {
        String[] n = nonces.remove(nonce);
        if (n == null || !n[0].equals(u.id) || !n[1].equals(productId) || now() > Long.parseLong(n[2]))
            throw new Fail(8001, "invalid nonce");
    }

    private PublicKey cert(String b64) {
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))).getPublicKey();
        } catch (Exception e) {
            throw new Fail(8001, "invalid certificate");
        }
    }

    private String[] wrap(String serviceCert, String profile) throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(128);
        SecretKey k = kg.generateKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, cert(serviceCert));
        byte[] iv = new byte[16];
        rnd.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        res.write(iv);
        res.write(aes.doFinal(profile.getBytes(StandardCharsets.UTF_8)));
        Base64.Encoder b = Base64.getEncoder();
        return new String[]{b.encodeToString(rsa.doFinal(k.getEncoded())), b.encodeToString(res.toByteArray())};
    }

    private String profile(Ord o) {
        List<String> nets = new ArrayList<>();
        for (Object c : (List<?>) o.product.get("countryList")) nets.add((String) countries.get(c).get("mccmnc"));
        return gson.toJson(map("IMSI", "45400" + String.format("%010d", o.id + 100000 * o.reissues), "KI", hex(16), "OPC", hex(16),
                "APN", "globaldata", "SPN", "Global Roaming", "SIM_TYPE", "USIM", "ICCID", "8985200" + String.format("%012d", o.id),
                "FPLMN", Arrays.asList("46000", "46001", "46011"), "MCCMNC", nets, "MSISDN", "852" + (60000000 + o.id)));
    }

    // ---- catalogue and content ----

    private void country(String code, String region, String en, String zh, String mccmnc) {
        String regionZh = region.equals("Asia") ? "亚洲" : region.equals("Europe") ? "欧洲" : region.equals("Oceania") ? "大洋洲" : "北美洲";
        countries.put(code, map("code", code, "region", region, "name", en, "nameLang", map("zhCN", zh, "enUS", en),
                "regionLang", map("zhCN", regionZh, "enUS", region), "mccmnc", mccmnc));
    }

    private Map<String, Object> product(String id, String en, String zh, String price, String unit, int days, int kb,
                                        String feature, int pos, int renewLimit, String... cc) {
        List<String> modes = new ArrayList<>();
        for (String c : cc) modes.add("4G");
        Map<String, Object> p = map("id", id, "name", en, "type", "DATA", "price", price, "currency", "CNY", "trafficSize", kb,
                "countryList", Arrays.asList(cc), "networkModeList", modes, "modelList", new ArrayList<String>(),
                "description", en + " package", "nameLang", map("zhCN", zh, "enUS", en), "descriptionLang", map("zhCN", zh + "套餐"),
                "beginTime", "2020-01-01 00:00:00", "endTime", "2099-12-31 23:59:59", "isPromotion", false,
                "feature", feature, "featurePosition", String.valueOf(pos), "quantityUnit", unit, "days", days,
                "renewable", renewLimit > 0, "renewLimit", renewLimit, "limitPerDevice", 0, "networkMode", "4G");
        products.put(id, p);
        return p;
    }

    private void ad(List<Map<String, Object>> to, String name, String position, int order) {
        Map<String, Object> a = map("name", name, "imageurl", "gr-api/image/" + name + ".png", "newContenturl", "gr-api/content/" + name,
                "status", "RLS", "position", position);
        if (order > 0) a.put("order", String.valueOf(order)); else a.put("displayTime", 5);
        to.add(a);
    }

    private void announce(String title, String content, int hoursAgo, String status) {
        announces.add(map("title", title, "content", content, "publishTime", time(started - hoursAgo * 60 * MIN), "status", status));
    }

    /** List answers with a content version; a client that already has this version gets no items. */
    private Map<String, Object> list(Map<String, Object> r, String name, List<Map<String, Object>> items, String clientVersion) {
        String version = Integer.toHexString(gson.toJson(items).hashCode());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : items) {
            Map<String, Object> c = new LinkedHashMap<>(i);
            for (String k : new String[]{"imageurl", "newContenturl"}) if (c.containsKey(k)) c.put(k, base + c.get(k));
            out.add(c);
        }
        if (version.equals(clientVersion)) out.clear();
        r.put("version", version);
        r.put(name + "Count", out.size());
        r.put(name + "List", out);
        return r;
    }

    /** A small PNG made here: two bands in colours taken from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 360, hgt = name.contains("welcome") || name.contains("abroad") ? 640 : 150, c = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < hgt; y++) {
            raw.write(0);
            int rgb = y < hgt * 2 / 3 ? c : ~c;
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(hgt);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(int code, String msg) { return map("resultCode", code, "resultMessage", msg); }

    private static boolean empty(String s) { return s == null || s.isEmpty() || s.equals("null"); }

    private static String need(Map<String, String> q, String k) {
        if (empty(q.get(k))) throw new Fail(1101, "missing " + k);
        return q.get(k);
    }

    private static String need(Headers h, String k) {
        if (empty(h.getFirst(k))) throw new Fail(1101, "missing " + k);
        return h.getFirst(k);
    }

    private static int qty(Map<String, String> q) {
        try {
            int n = Integer.parseInt(need(q, "quantity"));
            if (n >= 1 && n <= 10) return n;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail(1100, "bad quantity");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String time(long ms) { return format().format(ms); }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
