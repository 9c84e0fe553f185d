/*
 * Reacts to system broadcasts for the roaming soft SIM feature: boot and shutdown, SIM state,
 * airplane mode, carrier name (SPN) updates and account sign-out. onReceive hands every intent to
 * each handler in turn, and each handler checks the action itself, so one broadcast such as boot
 * completion can trigger more than one of them. State that outlives a broadcast sits in the static
 * listener list, a private preferences file holding the SIM-lock flag, and two stored country
 * codes that decide whether the welcome and recommendation flows fire again. The recommendation
 * path reads products from the local database and posts a notification with the lowest package
 * price for the current country.
 */
package com.samsung.android.globalroaming.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.service.CheckNewService;
import com.samsung.android.globalroaming.service.RetriveAllProductService;
import com.samsung.android.globalroaming.service.SoftSimAutoEnablerService;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NotifyUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkStateChangeReceiver extends BroadcastReceiver {
    /**
     * Only AirModeOn and AirModeOff are ever sent by this class, from the airplane-mode branch of
     * handleOnBootComplete.
     */
    public static enum NetworkState {
        DataOnline, DataOffline, AirModeOn, AirModeOff
    }

    public static interface netStateChangeListener {
        void onNetStateChange(NetworkState state);
    }

    /**
     * Static, so registrations outlive any single receiver instance; listeners are called in
     * insertion order on the thread running onReceive.
     */
    public static ArrayList<netStateChangeListener> netListeners = new ArrayList<netStateChangeListener>();

    private static final String TAG = "NetWorkStateReceiver";

    /**
     * ON and OFF are the two values stored for the lock flag. READY and LOCKED are compared with
     * the "ss" extra of SIM state broadcasts, and LOCKED also names both the preferences file and
     * the key.
     */
    private static final String STATIS_ON = "ON";
    private static final String STATIS_OFF = "OFF";
    private static final String SIM_STATE_READY = "READY";
    private static final String SIM_STATE_LOCKED = "LOCKED";
    /**
     * Parameter map for the country-switch survey event; it is cleared before each use so only the
     * current country code is sent.
     */
    private Map<String, String> mBaiDuMap = new HashMap<String, String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // On boot, handleOnBootComplete runs before handleOnNewVersionAndAnnounce, so the soft SIM
        // enabler is started, or the lock flag saved, before CheckNewService starts.
        handleOnNetworkConnected(context, intent);
        handleOnSPNUpdate(context, intent);
        handleOnSamsunAccountSignedOut(context, intent);
        handleOnBootComplete(context, intent);
        handleOnSimLockStateChanged(context, intent);
        handleOnNewVersionAndAnnounce(context, intent);
    }

    private void handleOnNewVersionAndAnnounce(Context context, Intent intent) {
        // Boot completion starts the version check here, separately from the soft SIM work done
        // for the same action in handleOnBootComplete.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG,"handleOnNewVersionAndAnnounce intent is" + intent.getAction());
            context.startService(new Intent(context, CheckNewService.class));
        }
    }

    private void handleOnSIMSTATECHANGED(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("android.intent.action.SIM_STATE_CHANGED")) {
            String output  = "ACTION_SIM_CHANGED : ";
            String phoneName =  intent.getStringExtra("phoneName");
            output = output + " phoneName is " + phoneName;
            String simstate = intent
                    .getStringExtra("ss");
            output = output + " simstate is " + simstate;
            Toast.makeText(context, "ACTION_SIM_CHANGED " + simstate, Toast.LENGTH_LONG).show();
            Log.d(TAG, "simstate is " + simstate);
        }

    }

    private void handleOnSimLockStateChanged(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("android.intent.action.SIM_STATE_CHANGED")) {
            String simstate = intent
                    .getStringExtra("ss");
            if(simstate.equals(SIM_STATE_LOCKED)) {
                Log.d(TAG, "simstate is LOCKED");
            } else if(simstate.equals(SIM_STATE_READY) && true == getSavedSimLockStatus(context)){
                context.startService(new Intent(context, SoftSimAutoEnablerService.class));
                saveSimLockStatus(context, false);
                Log.d(TAG, "simState is ready, start SoftSimAutoEnablerService again");
            } else {
                Log.d(TAG, "simState is" + simstate);
            }
        }

    }

    /**
     * Besides boot and media-mounted, this handler also covers shutdown and airplane-mode changes.
     * Media-mounted only logs. Because onReceive passes every intent here, any other action, such
     * as SPN updates, SIM state changes or sign-out, reaches the final else and is logged as an
     * error.
     */
    private void handleOnBootComplete(Context context, Intent intent) {
        // Detect Boot Complete
        if ((Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction()))
                || intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.d(TAG,"watch reboot status");
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                LogUtil.d(TAG, "[NetWorkStateChangeReceiver] : Boot Complete");
                // A locked SIM defers the auto enabler until handleOnSimLockStateChanged sees
                // READY.
                if(SimCardUtils.isSimLocked(context)) {
                    saveSimLockStatus(context, true);
                    Log.d(TAG,"It is Sim lock now, enable softsim when sim card ready");
                } else {
                    context.startService(new Intent(context,
                            SoftSimAutoEnablerService.class));
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            // Shutdown resets boot-time state. The APN for the active soft SIM slot is removed,
            // which is skipped when the application has no adapter. The handled-boot flag and the
            // soft SIM status property are cleared, and the lock flag and check-new status are set
            // back to false.
            LogUtil.d(TAG, "[NetWorkStateChangeReceiver] : shut down");
            SoftsimAdapter softsimAdapter  = ((MainApplication) context.getApplicationContext()).getSoftsimAdapter();
            if(softsimAdapter != null){
                int slotId = softsimAdapter.getCurrentAcitiveSlot();
                ApnUtilsService.deleteApn(context, slotId);
            }
            OrderUtil orderUtil = OrderUtil.getInstance(context);
            orderUtil.setHandledBootCompleted(false);

            SimCardUtils.clearSoftSimStatusProp();
            saveSimLockStatus(context, false);
            CheckNewService.saveCheckNewStatus(context, false);
        } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // Read through Settings.System with the Settings.Global key name. A value of 1 means
            // on; any other value, or a missing setting (default 0), means off.
            boolean isAirOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,0) == 1;
            Log.d(TAG, "Flight mode state : " + (isAirOn ? NetworkState.AirModeOn : NetworkState.AirModeOff));
            // Each listener receives the same state synchronously before onReceive moves on.
            for (netStateChangeListener l : netListeners){
                l.onNetStateChange(isAirOn ? NetworkState.AirModeOn : NetworkState.AirModeOff);
            }
        }
        else {
            Log.e(TAG,"Received unexpected intent " + intent.toString());

        }

    }

    private void handleOnSPNUpdate(Context context, Intent intent) {
        if (intent.getAction().equals(
                "android.provider.Telephony.SPN_STRINGS_UPDATED")) {
            // Only plmn affects control flow; spn and spnData are just logged.
            String plmn = intent.getStringExtra("plmn");
            String spn = intent.getStringExtra("spn");
            String efspn = intent.getStringExtra("spnData");
            LogUtil.d("handleOnSPNUpdate : PLMN is " + plmn + " SPN is " + spn
                    + " EFSPN is " + efspn);
            // Only a non-null PLMN starts the welcome and recommendation flows; the welcome one
            // keeps the foreign country the homeland check compares with. The homeland order
            // check below runs on every SPN update.
            if (plmn != null) {
                LogUtil.d("PLMN is " +plmn + " popUpRecommendDialog");
                popUpWelcomeDialog(context);
                popUpRecommendDialog(context);
            }

            // Orders come from the local database through the service's static helper and are
            // passed on with the fixed code CN.
            List<Order> orders = SoftSimAutoEnablerService
                    .doGetOrderByDatabase();
            SoftSimAutoEnablerService.disableHomelandOrNonTargetAreaOrder(
                    context, orders, "CN");
        }

    }

    private void handleOnNetworkConnected(Context context, Intent intent) {

    }

    /**
     * Both values are cleared on the object returned by ParameterGen.getParameterGen, so it no
     * longer holds the signed-out account's token or auth URL.
     */
    private void handleOnSamsunAccountSignedOut(Context context, Intent intent) {
        if ("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"
                .equals(intent.getAction())) {
            Log.v(TAG, "samsung account signed out");
            ParameterGen.getParameterGen(context).setAccessToken(null);
            ParameterGen.getParameterGen(context).setAuthUrl(null);
        }

    }

    /**
     * Posts the recommendation-list notification once per change of visited country. A null, empty
     * or CN code returns before the stored welcome code is touched, so a trip home does not reset
     * it. Example: stored JP, then CN, then JP again gives no new notification, because the stored
     * value is still JP.
     */
    private void popUpWelcomeDialog(Context context) {
        String targetArea = SimCardUtils.getNetworkISOCode(context);
        LogUtil.d("popUpWelcomeDialog : targetArea is " + targetArea);
        if (targetArea == null || targetArea.length() == 0
                || targetArea.equalsIgnoreCase("CN")) {
            LogUtil.d("popUpWelcomeDialog, targetArea is not valid, return");
            return;
        }

        if (judgeIfNationChanged(context, targetArea,
                "key_current_iso_welcome")) {
            NotifyUtils
                    .sendNotiForRecommendationList(context, targetArea, null);
        }
    }

    /**
     * Unlike the welcome path, CN passes the check here. A change against the recommend key starts
     * product retrieval and records survey events. The block after that runs on every call with a
     * non-empty code, whether or not the country changed.
     */
    private void popUpRecommendDialog(Context context) {
        String targetArea = SimCardUtils.getNetworkISOCode(context);
        LogUtil.d("popUpRecommendDialog : targetArea is " + targetArea);
        if (targetArea == null || targetArea.length() == 0) {
            LogUtil.d("popUpRecommendDialog : targetArea is invalid, return!");
            return;
        }

        if (judgeIfNationChanged(context, targetArea,
                "key_current_iso_recommend")) {
            startRetriveAllProductService(context, targetArea);
            
        	mBaiDuMap.clear();
        	mBaiDuMap.put("countrycode", targetArea);
        	BaiDuBigDataSurvey.onEvent(context, BaiDuBigDataSurvey.PLMN_SWITCH, mBaiDuMap);

            BigDataSurvey.insertLog(context, BigDataSurvey.COUNTRY_CODE, targetArea,BigDataSurvey.INVALID_VALUE);

        }

        {

            LogUtil.d(TAG, "recommendation");

            // Matching uses OrderUtil's network ISO code rather than targetArea above, and
            // compares it case-insensitively with each product's country list.
            String COUNTRY = OrderUtil.getInstance(context).getNetworkISOCode();

            LogUtil.d(TAG, "recommendation country:" + COUNTRY);

            // 1.get products
            double cheaperPrice = 65535;
            // The list is null when the table is empty or the query failed, which skips the
            // search, and no package notification is posted.
            List<Product> list = getProductsFromDB();
            if (list != null) {
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        List<String> cList = list.get(i).getCountryList();
                        for (int j = 0; j < cList.size(); j++) {
                            if (cList.get(j).equalsIgnoreCase(COUNTRY)) {
                                Log.d(TAG, "recommendation country's product:"
                                        + list.get(i).getName() + " has country:" + COUNTRY);
                                try{
                                    // A price that fails to parse throws into the catch below, so
                                    // that product is logged and skipped.
                                    if(Double.parseDouble(list.get(i).getPrice()) < cheaperPrice){
                                        cheaperPrice = Double.parseDouble(list.get(i).getPrice());
                                    }
                                }catch(Exception e){
                                    Log.d(TAG,e.toString());;
                                }
                            }
                        }
                    }

                }
            }

            // 65535 is a sentinel for no price found, and only lower prices replace it. Example:
            // matching products priced "30" and "25.5" leave 25.5, and the notification gets the
            // string "25.5"; a single "30" would be sent as "30.0", because the double is turned
            // into a string.
            if(cheaperPrice < 65535){
                notifyPakageAvailable(context, COUNTRY, cheaperPrice +"");
            }

            // Reserved-order notifications go out on every pass, whether or not a package price
            // was found.
            OrderUtil.getInstance(context).sendNotiForReservedOrders();
        }
    }

    private void notifyServiceEnabled(
                                    Context context){
        try{
            LogUtil.d(TAG, "notifyServiceEnabled");
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notifyBuilder = new Notification.Builder(context)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.noti_package_could_enable))
            .setStyle(new Notification.BigTextStyle().bigText(context
                            .getString(R.string.noti_package_could_enable)))
            .setSmallIcon(R.drawable.roaming_notify);

            Intent resultIntent = new Intent(context, MainActivity.class);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notifyBuilder.setContentIntent(resultPendingIntent);

            notifyBuilder.setAutoCancel(true);

            int notifyID = 1000;

            mNotificationManager.notify(notifyID, notifyBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "failed to notifyServiceEnabled, " + e.getMessage());
        }

    }

    /**
     * Uses the fixed ID 1000, so a newer notification replaces the previous one. Tapping opens
     * MainActivity and auto-cancel dismisses it. Request code 0 with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent. Any exception is caught and logged, so onReceive carries on.
     */
    private void notifyPakageAvailable(Context context, String country, String price) {
        try {
            LogUtil.d(TAG, "notifyPakageAvailable");
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notifyBuilder = new Notification.Builder(
                    context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.noti_package_available, country, price))
                    .setStyle(
                            new Notification.BigTextStyle().bigText(context
                                    .getString(R.string.noti_package_available, country, price)))
                    .setSmallIcon(R.drawable.roaming_notify);

            Intent resultIntent = new Intent(context, MainActivity.class);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notifyBuilder.setContentIntent(resultPendingIntent);

            notifyBuilder.setAutoCancel(true);

            int notifyID = 1000;

            mNotificationManager.notify(notifyID, notifyBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "failed to sendNotification, " + e.getMessage());
        }

    }

    /**
     * Returns null for an empty table. Otherwise every product runs its String2* conversions
     * before being returned, which the caller relies on when it reads getCountryList. A
     * DbException from the query leaves listP null, prints the stack trace and returns null.
     */
    private static List<Product> getProductsFromDB() {
        Log.d(TAG, "getProductsFromDB");
        List<Product> listP = null;
        DbManager db = XutilDBEnv.getDb();
        try {
            listP = db.selector(Product.class).findAll();
            if (listP == null) {
                return null;
            } else if (listP.size() == 0) {
                return null;
            } else {
                for (int i = 0; i < listP.size(); i++) {
                    Product P = listP.get(i);
                    P.String2CountryList();
                    P.String2NetworkModeList();
                    P.String2DescriptionLang();
                    P.String2NameLang();
                    P.String2ModelList();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return listP;
    }

    private void popUpReservedNotificationDialog(Context context) {
        String targetArea = SimCardUtils.getNetworkISOCode(context);
        LogUtil.d("popUpReservedNotificationDialog : targetArea is "
                + targetArea);
        if (targetArea == null || targetArea.length() == 0) {
            return;
        }

        if (judgeIfNationChanged(context, targetArea,
                "key_current_iso_recommend")) {
            sendReservedOrderNotification(context.getApplicationContext(),
                    SoftSimAutoEnablerService.doGetOrderByDatabase());
        }
    }

    /**
     * Returns true and stores currentISO under keyType when nothing non-empty is stored or the
     * stored code differs, ignoring case. Example: stored "JP" with current "jp" returns false and
     * writes nothing; current "KR" returns true and stores "KR". A null currentISO returns false
     * without reading or writing. The welcome and recommend flows use separate keys, so each fires
     * independently.
     */
    public static boolean judgeIfNationChanged(Context context,
            String currentISO, String keyType) {
        boolean ret = false;
        if (currentISO != null) {
            String savedISO = PreferencesUtils.getString(context, keyType);
            LogUtil.d("judgeIfNationChanged : currentISO is " + currentISO
                    + " savedISO is " + savedISO);
            if (savedISO == null || savedISO.equalsIgnoreCase("") ||
                    !savedISO.equalsIgnoreCase(currentISO)) {
                ret = true;
                PreferencesUtils.putString(context, keyType, currentISO);
            }
        }

        return ret;
    }

    /**
     * Returns without effect when the context or the order list is null, or when OrderUtil reports
     * no valid account; otherwise OrderUtil sends notifications for the given orders.
     */
    public static void sendReservedOrderNotification(Context appcontext,
            List<Order> orders) {
        if (appcontext == null || orders == null) {
            LogUtil.e("sendReservedOrderNotification fail, appcontext is "
                    + appcontext);
            return;
        } else {
            LogUtil.d("sendReservedOrderNotification start actually");
        }
        OrderUtil orderUtil = OrderUtil.getInstance(appcontext);
        if (!orderUtil.isAccountValid()) {
            Log.i(TAG,
                    "sendReservedOrderNotification, not login account yet!");
            return;
        }

        orderUtil.sendNotiForReservedOrders(orders);
    }

    private void saveSimLockStatus(Context context, boolean bLocked) {
        // Mode 0 is MODE_PRIVATE. apply writes to disk asynchronously, but the new value is
        // visible at once to later reads in this process.
        SharedPreferences preference = context.getSharedPreferences(SIM_STATE_LOCKED, 0);
        SharedPreferences.Editor editor = preference.edit();
        if(bLocked == true) {
            editor.putString(SIM_STATE_LOCKED, STATIS_ON);
        } else {
            editor.putString(SIM_STATE_LOCKED, STATIS_OFF);
        }
        editor.apply();
    }

    /**
     * Defaults to OFF, so an unset flag or a null context reads as not locked.
     */
    private boolean getSavedSimLockStatus(Context context) {
        boolean bLocked = false;

        if(context != null ) {
            SharedPreferences preference = context.getSharedPreferences(SIM_STATE_LOCKED, 0);
            bLocked = (preference.getString(SIM_STATE_LOCKED, STATIS_OFF)).equals(STATIS_ON);
        }

        return bLocked;
    }

    private void startRetriveAllProductService(Context context,
            String targetArea) {
        Intent retriveAllProductIntent = new Intent(context,
                RetriveAllProductService.class);
        // The service receives the code upper-cased, for example "jp" becomes "JP".
        retriveAllProductIntent.putExtra("extra_target_area",
                targetArea.toUpperCase());
        context.startService(retriveAllProductIntent);

    }

}
