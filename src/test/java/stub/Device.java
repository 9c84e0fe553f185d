/*
 * Test and start support: makes Robolectric's environment the phone the app expects, before
 * MainApplication.onCreate binds the soft-SIM service. It starts the roaming-server stand-in on
 * loopback (system property roaming.server.url), gives the run a random roaming.key (read by the
 * native key stand-in and the server), grants the app the permissions it asks for (as to a
 * preloaded app), installs the stand-in packages (soft-SIM service, push client, account app; no
 * billing app) and the APN table (CarriersProvider), and sets up telephony: two SIM slots with SIMs and
 * subscriber ids, operator numeric, network country, device id, a connected network; the app's
 * process runs. Tests and the start use it through @Config(application = Device.App.class).
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.util.SimCardUtils;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.security.SecureRandom;

/**
 * Only static members: install runs on each app start from App.onCreate, and tests reach the
 * objects it builds through the public fields.
 */
public class Device {
    /**
     * Per-slot values, index 0 for the first SIM slot and 1 for the second; simChanged falls back
     * to IMSI when a slot returns to its own SIM.
     */
    private static final String[] IMSI = {"460001234567890", "460019876543210"};
    private static final String[] OPERATOR = {"46000", "46001"};
    private static final String[] NAME = {"China Mobile", "China Unicom"};

    /**
     * Replaced by each install; server is stopped first, the others are simply overwritten.
     */
    public static RoamingServer server;
    public static SoftsimService softsim;
    public static PushClient push;
    /**
     * Filled by telephony with one manager per slot; travel and simChanged change these managers,
     * so they work only after install has run.
     */
    private static TelephonyManager[] slots = new TelephonyManager[2];

    /**
     * The order in onCreate matters: the app's statics are reset and the phone is set up before
     * MainApplication.onCreate runs and reads them.
     */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            newProcess();
            install(this);
            super.onCreate();
        }
    }

    /** The app's singletons and static helpers, which a process keeps and a new process starts without. */
    private static final String[] STATICS = {"util.OrderUtil#sOrderUtil", "util.ProductUtil#sProductUtil",
            "util.PaymentActUtil#sPaymentUtil", "util.OrderSoftSimInfoUtils#sInstance", "util.ApnUtils#sInstance",
            "util.ContinentsCountryMatchUtils#sMatchUtil", "util.LocalUtil#sLocalUtil", "util.ShortCutUtils#mainContext",
            "notification.NotificationMonitor#notiMonitor", "fragment.SIMStateManager#sSIMStateManager",
            "fragment.NetworkStateManager#sNetworkStateManager", "fragment.FragmentStoreAllFeaturePackagesList#mContext",
            "executor.IAContactManager#sIAContactManager", "spp.PushInterface#mService",
            "service.SoftSimAutoEnablerService#mDialog", "sdl.phone.SdlTelephonyManager#mTelephonyManager",
            "sdl.phone.SdlMultiSimManager#sdlMSM", "sem.phone.SemTelephonyManager#semTM", "sem.phone.SemMultiSimManager#semTM",
            "roamingnetwork.network.Util.ParameterGen#sInstance", "roamingnetwork.network.XXXRequestGenerator#sInstance",
            "roamingnetwork.network.NetworkRequestManager#sInstance", "activity.SettingsActivity#mainHandler"};

    /** Each test starts the app anew in the one JVM: what an earlier app left in static fields goes, as with a new process. */
    private static void newProcess() {
        // Each entry is a class path relative to the app's root package and a static field name,
        // split at the #.
        for (String name : STATICS) {
            String[] member = name.split("#");
            try {
                java.lang.reflect.Field field = Class.forName("com.samsung.android.globalroaming." + member[0])
                        .getDeclaredField(member[1]);
                field.setAccessible(true);
                // A null target sets a static field; a name that no longer resolves throws, and
                // the IllegalStateException stops the app's start rather than skipping the entry.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void install(Application app) {
        try {
            // The key is made once per JVM: later installs keep it, so every reader of the
            // property sees the same value across tests.
            if (System.getProperty("roaming.key") == null) {
                byte[] key = new byte[8];
                new SecureRandom().nextBytes(key);
                // BigInteger with signum 1 reads the eight bytes as a positive number, and %016x
                // pads to 16 hex digits, so leading zero bytes still give 16 characters.
                System.setProperty("roaming.key", String.format("%016x", new java.math.BigInteger(1, key)));
            }
            // A server left by an earlier app start is stopped before a new one starts, so each
            // start gets its own.
            if (server != null) {
                server.stop();
            }
            server = new RoamingServer();
            // start() returns the server's URL, published as a system property for code that reads
            // roaming.server.url.
            System.setProperty("roaming.server.url", server.start());
            // Copies the JVM property of the same name into Android's system properties, false
            // when it is not set.
            SystemProperties.set("bixby.supported", System.getProperty("bixby.supported", "false"));
            telephony(app);
            // Lists this package as the single running process, with the current pid.
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(java.util.Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(),
                            new String[] {app.getPackageName()})));
            // a preloaded app: the permissions it asks for are granted at install
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);

            // Each outside package is installed and its component added before the binding for its
            // intent is registered, so both package queries and bindService find it.
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            ShadowApplication shadowApp = shadowOf(app);
            ComponentName softsimService = new ComponentName(SoftsimService.PACKAGE, SoftsimService.SERVICE);
            pm.installPackage(pkg(SoftsimService.PACKAGE, SoftsimService.VERSION));
            pm.addServiceIfNotPresent(softsimService);
            // Device::simChanged reaches into slots, which telephony filled above, so this object
            // is made after telephony.
            softsim = new SoftsimService(app, Device::simChanged, SimCardUtils.PROP_SOFTSIM_STATUS);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(softsimService), softsimService, softsim);

            ComponentName pushService = new ComponentName(PushClient.PACKAGE, PushClient.class.getName());
            pm.installPackage(pkg(PushClient.PACKAGE, "1.0"));
            pm.addServiceIfNotPresent(pushService);
            // The push service is matched by action as well as component, and its binding is
            // registered for an intent carrying both.
            pm.addIntentFilterForService(pushService, new IntentFilter(PushClient.ACTION));
            push = new PushClient(app);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(PushClient.ACTION).setComponent(pushService), pushService, push);

            // Creates the provider under the authority telephony, so content URIs with that
            // authority reach it.
            org.robolectric.Robolectric.buildContentProvider(CarriersProvider.class).create("telephony");

            ComponentName account = new ComponentName(AccountActivity.PACKAGE, AccountActivity.class.getName());
            pm.installPackage(pkg(AccountActivity.PACKAGE, "1.0"));
            pm.addActivityIfNotPresent(account);
            // Each action gets its own filter with CATEGORY_DEFAULT, which implicit activity
            // intents need in order to match.
            for (String action : AccountActivity.ACTIONS) {
                IntentFilter filter = new IntentFilter(action);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                pm.addIntentFilterForActivity(account, filter);
            }
        } catch (Exception e) {
            // Any failure in setup stops the application's start.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A minimal package record: name and version, with an ApplicationInfo carrying the same
     * package name.
     */
    private static PackageInfo pkg(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static void telephony(Application app) {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager shadowPhone = shadowOf(phone);
        // Two slots, both as phone count and as active modem count.
        shadowPhone.setPhoneCount(2);
        shadowPhone.setActiveModemCount(2);
        SubscriptionInfo[] subs = new SubscriptionInfo[2];
        for (int slot = 0; slot < 2; slot++) {
            // Slot 0 uses the system TelephonyManager; slot 1 gets its own. Subscription ids are
            // slot + 1 throughout, so slot 1 is subscription 2.
            TelephonyManager sim = slot == 0 ? phone : new TelephonyManager(app, slot + 1);
            ShadowTelephonyManager shadowSim = shadowOf(sim);
            shadowSim.setSubscriberId(IMSI[slot]);
            shadowSim.setSimState(TelephonyManager.SIM_STATE_READY);
            shadowSim.setSimOperator(OPERATOR[slot]);
            shadowSim.setSimOperatorName(NAME[slot]);
            shadowSim.setSimCountryIso("cn");
            shadowSim.setNetworkOperator(OPERATOR[slot]);
            shadowSim.setNetworkOperatorName(NAME[slot]);
            shadowSim.setNetworkCountryIso("cn");
            shadowSim.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            // Only the first slot has data connected, matching default data subscription 1 set
            // below.
            shadowSim.setDataState(slot == 0 ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED);
            // The device ids differ only in their last digit, the slot index.
            shadowSim.setDeviceId("35693803564380" + slot);
            // Registers this slot's manager under subscription id slot + 1.
            shadowPhone.setTelephonyManagerForSubscriptionId(slot + 1, sim);
            slots[slot] = sim;
            // setMnc takes OPERATOR[slot] from index 3, after the three digits passed as the MCC
            // beside it.
            subs[slot] = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(slot + 1)
                    .setSimSlotIndex(slot).setIccId("8986000000000000000" + slot).setDisplayName(NAME[slot])
                    .setCarrierName(NAME[slot]).setMcc("460").setMnc(OPERATOR[slot].substring(3))
                    .setCountryIso("cn").buildSubscriptionInfo();
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(subs);
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        // Comma-joined per slot, first slot first; travel rewrites it with one value in both
        // places.
        SystemProperties.set("gsm.operator.numeric", OPERATOR[0] + "," + OPERATOR[1]);
        SystemProperties.set("ril.ICC_TYPE", "1,1");
        // Both slots start at default in the soft-SIM status property.
        SystemProperties.set(SimCardUtils.PROP_SOFTSIM_STATUS, "default,default");
        // The active network is a connected mobile network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Both slots are now on a visited network: its country, operator numeric and name. */
    public static void travel(String iso, String operator, String name) {
        // Only the network side changes; SIM operator and SIM country keep the home values from
        // telephony.
        for (TelephonyManager sim : slots) {
            shadowOf(sim).setNetworkCountryIso(iso);
            shadowOf(sim).setNetworkOperator(operator);
            shadowOf(sim).setNetworkOperatorName(name);
        }
        SystemProperties.set("gsm.operator.numeric", operator + "," + operator);
    }

    /** The soft-SIM service switched a slot (0-based) to a profile, or back to its own SIM (null). */
    private static void simChanged(int slot, String imsi) {
        // A null imsi restores the slot's own subscriber id from IMSI.
        shadowOf(slots[slot]).setSubscriberId(imsi != null ? imsi : IMSI[slot]);
    }
}
