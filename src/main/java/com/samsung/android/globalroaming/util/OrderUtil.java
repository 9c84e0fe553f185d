/*
 * Keeps one process-wide cache of the user's roaming orders and derives from it the lists,
 * status-bar notifications and account and sign-in state that the rest of the app reads. An order
 * fetch starts in doGetAllOrders; its response is written to the database by saveToDB and then
 * handed to setAllOrders, which copies it, re-evaluates the reserved-order notification against
 * the current network country, and notifies registered DataSetObservers. The filter methods select
 * orders by status code, payment time and end time, either from the cache or from a list the
 * caller passes in. Sign-in runs asynchronously through the request queue and reports through its
 * own observable, while account, boot-handling, billing and in-use flags are persisted in
 * SharedPreferences files. The remaining helpers answer connectivity questions per SIM slot and
 * hand Base64-decoded key and IMSI data to the soft-SIM adapter.
 */
package com.samsung.android.globalroaming.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.account.SamsungAccountHelper;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.notification.NotificationMonitor;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account.signIn;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.signInParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderListOnlyParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ServerError;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lazily created singleton; cached orders, observers and flags all live on the one instance held
 * in sOrderUtil until clearInstance drops it.
 */
public class OrderUtil {
    private static final String TAG = LogUtil.customTagPrefix + ":OrderUtil";

    /**
     * Key in PREFS_ACCOUNT_INFO_FILE holding the account name recorded at the last login;
     * ifLogInAccount and isAccountValid compare the current account name against it.
     */
    private static final String SP_KEY_ACCOUNT_NAME = "sp_key_account_name";

    /**
     * Preferences file whose keys are order IDs, each set to true once an in-use notification has
     * been posted for that order; isInUseNoti reads it and removeAllInUseNoti clears the whole
     * file.
     */
    private static final String NOTI_INUSE_PREFS = "order_noti_inuse_prefs";
    /**
     * Same per-order flag scheme as NOTI_INUSE_PREFS, written by the two warning senders and
     * cleared by removeAllInUseWarningNoti.
     */
    private static final String NOTI_INUSE_WARNING_PREFS = "order_noti_inuse_warning_prefs";

    /**
     * Boot-handling flag read by isHandledBootCompleted with a default of true, so a device that
     * never stored it counts as already handled.
     */
    public static final String PREFS_KEY_HANDLE_BOOTCOMPLETED = "prefs_key_handle_bootcompleted";

    /**
     * Tag set on the sign-in request before it is queued, so code holding the request queue can
     * address that request by tag.
     */
    public static final String REQUEST_TAG_ORDER_UTIL_SIGN_IN = "order_util_tag_sign_in";
    /**
     * Status codes compared with Order.getStatus() by exact, case-sensitive string equality in the
     * filter methods below.
     */
    public static final String ORDER_STATUS_ORDERED = "ORD";
    public static final String ORDER_STATUS_ACTIVE = "ACT";
    public static final String ORDER_STATUS_TERMINATE = "TER";
    public static final String ORDER_STATUS_OVERDUE = "OVD";

    public static final String ORDER_STATUS_REFUNDING = "RFI";
    public static final String ORDER_STATUS_REFUND_SUCCESS = "RFS";
    public static final String ORDER_STATUS_REFUND_FAIL = "RFF";
    public static final String ORDER_STATUS_CANCELED = "CAN";

    public static final int MAX_RETRY_TIMES = 2;
    public static final boolean TOAST_ENABLED_WHEN_NETWORKERROR = false;

    public static final boolean ORDER_RETRY_FEATURES = true;

    /**
     * Observers of the order cache: setAllOrders fires notifyChanged, notifyDataSetInvalidated
     * fires notifyInvalidated after the cache is cleared.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * reference before construction finishes.
     */
    private static volatile OrderUtil sOrderUtil;

    /**
     * Null means not yet loaded or invalidated, which callers see differently from an empty list;
     * getters hand out copies, not this list.
     */
    private List<Order> mAllOrders;

    private SppPushHelper mSPPHelper;
    private SamsungAccountHelper mSaHelper;
    /**
     * Set to true only by a successful sign-in response and reset to false by sign-in errors and
     * by setLoginAccountState.
     */
    private boolean mIfSignedIn = false;
    private boolean mIsSignIning = false;
    /**
     * Sign-in observers are notified by every setSignInState call, even when the value does not
     * change.
     */
    private final DataSetObservable mSignInStateObservable = new DataSetObservable();
    /**
     * Account observers are notified by setLoginAccountState after the stored account name has
     * been rewritten.
     */
    private final DataSetObservable mAccountStateObservable = new DataSetObservable();
    /**
     * The context passed on first creation; every instance method that reads preferences or system
     * services goes through it.
     */
    private Context mContext;

    /**
     * Labels passed to SaveImsiOpLog; saveImsiResToTA uses IMSI_OP_ADD after storing an IMSI
     * resource.
     */
    public static final String IMSI_OP_ADD = "IMSI_OP_ADD";
    public static final String IMSI_OP_REMOVE = "IMSI_OP_REMOVE";
    private static final String PREFS_ACCOUNT_INFO_FILE = "AccountInfo_Preference";
    /**
     * A null context is logged but still stored; only getAccountName and setAccountName check for
     * null before using it.
     */
    private OrderUtil(Context context) {
        if (context == null) {
            Log.e(TAG, "error:init OrderUtil context is null!!");
        }
        mContext = context;
    }

    /**
     * The context argument only matters on the first call; once sOrderUtil exists, later calls
     * return it and ignore whatever context they pass.
     */
    public static OrderUtil getInstance(Context context) {
        if (sOrderUtil == null) {
            synchronized (OrderUtil.class) {
                if (sOrderUtil == null) {
                    sOrderUtil = new OrderUtil(context);
                }
            }
        }
        return sOrderUtil;
    }

    /**
     * The next getInstance call builds a fresh instance with no cached orders, observers or
     * sign-in flag; callers already holding the old reference keep using the old one.
     */
    public static void clearInstance() {
        sOrderUtil = null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * The cache is cleared before observers run, so an observer that calls getAllOrders inside
     * onInvalidated gets null.
     */
    public void notifyDataSetInvalidated() {
        mAllOrders = null;
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Returns a shallow copy: adding or removing elements does not touch the cache, but the Order
     * objects are the cached ones.
     */
    public List<Order> getAllOrders() {
        return mAllOrders == null ? null : new ArrayList<Order>(mAllOrders);
    }

    /**
     * A null list is ignored and the previous cache stays. The order of steps matters: the cache
     * is replaced first so the reserved-order check and the observers both see the new list.
     */
    public void setAllOrders(List<Order> orders) {
        if (orders != null) {
            mAllOrders = new ArrayList<Order>(orders);
            sendNotiForReservedOrders();
            notifyDataSetChanged();
        }
    }

    /**
     * Flattens the orders into the order and product tables. The Order and OrderProduct objects
     * passed in are changed in place: an empty product ID is filled from the product, and the
     * product's list and language fields are converted to their string forms before storage. Empty
     * or null input returns without touching the database.
     */
    public void saveToDB(List<Order> order_list) {
        if ((order_list == null) || order_list.size() == 0) {
            return;
        }
        List<OrderProduct> product_list = new ArrayList<OrderProduct>();

        String id;
        for (Order i : order_list)
        {
            OrderProduct product = i.getProduct();
            String productId = i.getProductId();

            // Orders whose productId is empty get it copied from the embedded product so the
            // stored order row can be joined to its product row.
            if(TextUtils.isEmpty(productId)) {
                id = product.getId();
                i.setProductId(id);
            }

            // These conversions must run before the save calls, since the stored product carries
            // the string forms they produce.
            product.CountryList2String();
            product.DescriptionLang2String();

            String EnglishName = product.getName();
            // The plain name is copied in as the en-US entry before the language map is
            // serialized, so a stored map always has an English value.
            if (product.getNameLang() != null) {
                product.getNameLang().setEnUS(EnglishName);
            }
            product.NameLang2String();

            product_list.add(product);
        }
        
        DbManager db = XutilDBEnv.getDb();
        // Orders and products are saved in separate try blocks, so a DbException on the orders
        // still lets the products be written; exceptions are only printed and the caller is not
        // told.
        try {
            db.saveBindingIdDeleteOldandCreateNew(order_list);
        } catch(DbException e) {
            e.printStackTrace();
        }
        
        try {
            db.saveBindingIdDeleteOldandCreateNew(product_list);
        } catch(DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Class name of the top activity in the most recent task, or null when the app has no task
     * (a receiver or service running in the background).
     */
    private String getRunningActivityName() {
        String mAcName = "";
        ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for at most one task, the most recent, so the empty check below
        // is the only case that yields null.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return null;
        }
        ActivityManager.RunningTaskInfo runningActivity = tasks.get(0);
        String strCurActivityName = runningActivity.topActivity.getClassName();
        mAcName = strCurActivityName;
        return mAcName;
    }

    /**
     * Posts notification 1000 when at least one cached reserved order (status ORD, not past its
     * end time, with a product) lists the current network country. For example, with network ISO
     * "FR" and one reserved order whose country list is ["FR", "DE"], the notification is shown;
     * with no reserved orders or no match it is cancelled in both the NotificationManager and
     * NotificationMonitor.
     */
    public void sendNotiForReservedOrders() {
        List<Order> allReservedOrders = getAllReservedOrder();
        if (allReservedOrders == null || allReservedOrders.size() == 0) {
            cancelNotiForReservedOrders();
        } else {
            String iso = getNetworkISOCode();
            boolean hasNoti = false;
            // An empty ISO, as when no network country is known, leaves hasNoti false and so
            // cancels the notification below.
            if (!TextUtils.isEmpty(iso)) {
                for (Order order : allReservedOrders) {
                    OrderProduct product = order.getProduct();
                    if (product != null) {
                        List<String> countryList = product.getCountryList();
                        if (countryList != null && countryList.contains(iso)) {
                            hasNoti = true;
                            break;
                        }
                    }
                }
            }
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!hasNoti) {
                manager.cancel(1000);
                NotificationMonitor.getInstance().removeNotificationByID(1000);
                return;
            }
            PendingIntent resultPendingIntent = null;
            // The tap target depends on what is in front: if ServiceListActivity is the top
            // activity the notification reopens it, otherwise MainActivity; both carry the
            // display-reserved-order action.
            String curActivity = getRunningActivityName();
            Log.d(TAG, "curActivity is  " + curActivity);
            if (curActivity != null) {
                if ("com.samsung.android.globalroaming.activity.ServiceListActivity".equals(curActivity)) {
                    Log.d(TAG, "OrderUtil: sendNotiForReservedOrders() start ServiceListActivity.");
                    Intent intent = new Intent(mContext, ServiceListActivity.class)
                            .setAction("com.samsung.android.globalroaming.action.display.reserved.order");
                    // With request code 0 and FLAG_UPDATE_CURRENT, every intent in this class that
                    // has the same component and action maps to one PendingIntent, so later
                    // notifications reuse and update it rather than creating a new one.
                    resultPendingIntent = PendingIntent
                            .getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Log.d(TAG, "OrderUtil: sendNotiForReservedOrders() start MainActivity.");
                    resultPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                            .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else {
                Log.d(TAG, "OrderUtil: sendNotiForReservedOrders() start MainActivity.");
                resultPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                        .setAction("com.samsung.android.globalroaming.action.display.reserved.order"), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Posted through NotificationMonitor with ID 1000, the same ID both cancel paths
            // remove.
            NotificationMonitor.getInstance().createNotification(mContext, 1000, R.string.app_name,
                    R.string.noti_package_could_enable, null, resultPendingIntent, null);
        }
    }

    /**
     * Variant driven by a caller-supplied list instead of the cache: it uses the static
     * getAllReservedOrder, which also requires an empty payment time, always targets MainActivity,
     * and shows the noti_active_your_orders_now text. The cache and data-set observers are not
     * touched.
     */
    public void sendNotiForReservedOrders(List<Order> orders) {
        List<Order> allReservedOrders = getAllReservedOrder(orders);
        if (allReservedOrders == null || allReservedOrders.size() == 0) {
            cancelNotiForReservedOrders();
        } else {
            String iso = getNetworkISOCode();
            boolean hasNoti = false;
            if (!TextUtils.isEmpty(iso)) {
                for (Order order : allReservedOrders) {
                    OrderProduct product = order.getProduct();
                    if (product != null) {
                        List<String> countryList = product.getCountryList();
                        if (countryList != null && countryList.contains(iso)) {
                            hasNoti = true;
                            break;
                        }
                    }
                }
            }
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!hasNoti) {
                manager.cancel(1000);
                NotificationMonitor.getInstance().removeNotificationByID(1000);
                return;
            }

            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                    .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationMonitor.getInstance().createNotification(mContext, 1000, R.string.app_name,
                    R.string.noti_active_your_orders_now, null, resultPendingIntent, null);
        }
    }

    /**
     * Cancels ID 1000 in both the system manager and NotificationMonitor so the two stay in step.
     */
    public void cancelNotiForReservedOrders() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1000);
        NotificationMonitor.getInstance().removeNotificationByID(1000);
    }

    /**
     * Marks the order in NOTI_INUSE_PREFS, posts in-use notification 1001 directly through
     * NotificationManager with the traffic size formatted by ProductUtil.trimTrafficSize, and then
     * cancels warning 1002 so the in-use and warning notifications are not shown together.
     */
    public void sendInUseNotiForSize(String orderId, int moreOrLessTrafficSize) {
        Log.d(TAG, "sendInUseNotiForSize orderId is  " + orderId + " size is " + moreOrLessTrafficSize);

        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_PREFS, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isInUseNoti sees the flag immediately.
        inUsePrefs.edit().putBoolean(orderId, true).apply();

        final NotificationManager noti_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String contentText = mContext.getString(R.string.noti_in_use_for_size,
                ProductUtil.trimTrafficSize(moreOrLessTrafficSize));
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getText(R.string.app_name))
                .setContentText(contentText).setSmallIcon(R.drawable.roaming_notify)
                .setStyle(new Notification.BigTextStyle().bigText(contentText));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                        .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification when the user taps it; the stored in-use flag stays
        // set.
        builder.setAutoCancel(true);
        noti_manager.notify(1001, builder.build());

        noti_manager.cancel(1002);
    }

    /**
     * Time-based counterpart of sendInUseNotiForSize: totalTime is split into hour and minute
     * parts by ProductUtil.trimTimeHour and trimTimeMin for the message, with the same flag, ID
     * 1001 and cancellation of 1002.
     */
    public void sendInUseNotiForTime(String orderId, int totalTime) {
        Log.d(TAG, "sendInUseNotiForTime time is  orderId is  " + orderId + " time is " + totalTime);

        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_PREFS, Context.MODE_PRIVATE);
        inUsePrefs.edit().putBoolean(orderId, true).apply();

        final NotificationManager noti_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getText(R.string.app_name))
                .setContentText(
                        mContext.getString(R.string.noti_in_use_for_time, ProductUtil.trimTimeHour(totalTime),
                                ProductUtil.trimTimeMin(totalTime)))
                .setSmallIcon(R.drawable.roaming_notify);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                        .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        noti_manager.notify(1001, builder.build());

        noti_manager.cancel(1002);
    }

    /**
     * Null or empty order IDs return false without opening the preferences file.
     */
    public boolean isInUseNoti(String orderId) {
        boolean result = false;
        if (!TextUtils.isEmpty(orderId)) {
            SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_PREFS, Context.MODE_PRIVATE);
            result = inUsePrefs.getBoolean(orderId, false);
        }
        return result;
    }

    /**
     * Clears the in-use flags for every order, then cancels notification 1001 in both the system
     * manager and NotificationMonitor.
     */
    public void removeAllInUseNoti() {

        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_PREFS, Context.MODE_PRIVATE);
        inUsePrefs.edit().clear().apply();

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1001);
        NotificationMonitor.getInstance().removeNotificationByID(1001);
    }

    /**
     * Marks the order in the warning file, posts warning 1002, then cancels in-use 1001 in both
     * the system manager and NotificationMonitor, so the warning replaces the in-use notification.
     */
    public void sendInUseWarningNotiForSize(String orderId) {
        Log.d(TAG, "sendInUseWarningNotiForSize, orderId is " + orderId);
        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_WARNING_PREFS, Context.MODE_PRIVATE);
        inUsePrefs.edit().putBoolean(orderId, true).apply();

        final NotificationManager noti_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getText(R.string.app_name))
                .setContentText(mContext.getString(R.string.noti_in_use_warning_for_size))
                .setSmallIcon(R.drawable.roaming_notify)
                .setStyle(new Notification.BigTextStyle().bigText(mContext.getText(R.string.noti_in_use_warning_for_size)));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                        .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        noti_manager.notify(1002, builder.build());

        noti_manager.cancel(1001);
        NotificationMonitor.getInstance().removeNotificationByID(1001);
    }

    /**
     * Time-based warning with the same flag file, ID 1002 and removal of 1001 as the size warning;
     * only the message text differs.
     */
    public void sendInUseWarningNotiForTime(String orderId) {
        Log.d(TAG, "sendInUseWarningNotiForTime, orderId is " + orderId);
        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_WARNING_PREFS, Context.MODE_PRIVATE);
        inUsePrefs.edit().putBoolean(orderId, true).apply();

        final NotificationManager noti_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getText(R.string.app_name))
                .setContentText(mContext.getString(R.string.noti_in_use_warning_for_time))
                .setStyle(new Notification.BigTextStyle().bigText(mContext.getText(R.string.noti_in_use_warning_for_time)))
                .setSmallIcon(R.drawable.roaming_notify);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class)
                        .setAction("com.samsung.android.globalroaming.action.display.reserved.order"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        noti_manager.notify(1002, builder.build());

        noti_manager.cancel(1001);
        NotificationMonitor.getInstance().removeNotificationByID(1001);
    }

    /**
     * Clears every warning flag and cancels 1002 through the system NotificationManager.
     */
    public void removeAllInUseWarningNoti() {

        SharedPreferences inUsePrefs = mContext.getSharedPreferences(NOTI_INUSE_WARNING_PREFS, Context.MODE_PRIVATE);
        inUsePrefs.edit().clear().apply();

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1002);
    }


    /**
     * Filters the cache to orders with status ACT, not past their end time and with a product,
     * then sorts them with Order's natural ordering. Matches are collected first and removed in a
     * second loop, because removing inside the for-each would throw
     * ConcurrentModificationException. Returns null when the cache is null.
     */
    public List<Order> getAllActivatedOrder() {
        List<Order> allActivatedOrders = null;
        if (mAllOrders == null) {
            allActivatedOrders = null;
        } else {
            allActivatedOrders = new ArrayList<Order>(mAllOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allActivatedOrders) {
                if (!ORDER_STATUS_ACTIVE.equals(order.getStatus())
                        || isOrderOverEndTime(order)) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allActivatedOrders.remove(order);
            }
            Collections.sort(allActivatedOrders);
        }
        return allActivatedOrders;
    }
    /**
     * Filters the cache to orders with status ORD, not past their end time and with a product,
     * then reverses the cache order. Unlike the static overload, payment time is not checked here,
     * so paid ORD orders are included.
     */
    public List<Order> getAllReservedOrder() {
        List<Order> allActivatedOrders = null;
        if (mAllOrders == null) {
            allActivatedOrders = null;
        } else {
            allActivatedOrders = new ArrayList<Order>(mAllOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allActivatedOrders) {
                if (!ORDER_STATUS_ORDERED.equals(order.getStatus())
                        || isOrderOverEndTime(order)) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allActivatedOrders.remove(order);
            }
            Collections.reverse(allActivatedOrders);
        }
        return allActivatedOrders;
    }

    /**
     * Converts the order's end time with TimeUtils.getStringFromUTC into TimeUtils.DefaultFormat,
     * parses that back with a SimpleDateFormat in the device's default zone, and compares it with
     * the current time. An end time equal to now counts as over, and any exception, such as a null
     * or unparseable end time, leaves the result false.
     */
    public static boolean isOrderOverEndTime(Order order) {
        boolean isOrderOverDue = false;
        if (order != null) {
            String defaultFormat = TimeUtils.DefaultFormat;
            SimpleDateFormat switchedSdf = new SimpleDateFormat(defaultFormat);
            long currentTime = 0;
            try {
                Calendar calendar = Calendar.getInstance();
                currentTime = calendar.getTimeInMillis();
                String stringFromUTC = TimeUtils.getStringFromUTC(order.getEndTime(), defaultFormat);
                long endTime = switchedSdf.parse(stringFromUTC).getTime();
                Log.v(TAG, "endTime " + endTime + ", currentTime = " + currentTime);
                if (endTime - currentTime <= 0) {
                    isOrderOverDue = true;
                }
            } catch (Exception e) {
            }
        }
        return isOrderOverDue;
    }

    /**
     * Static form of the instance getAllActivatedOrder, applied to the given list instead of the
     * cache; null in gives null out.
     */
    public static List<Order> getAllActivatedOrder(List<Order> allOrders) {
        List<Order> allActivatedOrders = null;
        if (allOrders == null) {
            allActivatedOrders = null;
        } else {
            allActivatedOrders = new ArrayList<Order>(allOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allActivatedOrders) {
                if (!ORDER_STATUS_ACTIVE.equals(order.getStatus())
                        || isOrderOverEndTime(order)) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allActivatedOrders.remove(order);
            }
            Collections.sort(allActivatedOrders);
        }
        return allActivatedOrders;
    }

    /**
     * Keeps paid orders (non-empty payment time) that are not ACT or TER, not past end time, not in
     * any refund state and have a product. The result is in reverse source order.
     */
    public static List<Order> getALLReadToActivateOrder(List<Order> allOrders) {
        List<Order> allReadOrders = null;
        if (allOrders == null) {
            allReadOrders = null;
        } else {
            allReadOrders = new ArrayList<Order>(allOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allReadOrders) {

                String PaymentTime = order.getPaymentTime();

                Log.i(TAG, "order.getOrderId=" + order.getOrderId());
                Log.i(TAG, "order.getPaymentTime=" + PaymentTime);

                // Any one of these removes the order: no payment time, status ACT, TER, RFI, RFS
                // or RFF, or an end time already passed. Statuses not listed here, such as ORD,
                // pass this test.
                if (TextUtils.isEmpty(order.getPaymentTime()) || ORDER_STATUS_ACTIVE.equals(order.getStatus())
                    || ORDER_STATUS_TERMINATE.equals(order.getStatus())
                    || isOrderOverEndTime(order)
                    || ORDER_STATUS_REFUNDING.equals(order.getStatus()) || ORDER_STATUS_REFUND_SUCCESS.equals(order.getStatus())
                    || ORDER_STATUS_REFUND_FAIL.equals(order.getStatus())
                ) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allReadOrders.remove(order);
            }
            Collections.reverse(allReadOrders);

        }
        return allReadOrders;
    }

    /**
     * Keeps unpaid reserved orders: status ORD with an empty payment time, not past their end time
     * and with a product, in reverse source order. Because getALLReadToActivateOrder requires a
     * payment time, an ORD order lands in at most one of the two lists.
     */
    public static List<Order> getAllReservedOrder(List<Order> allOrders) {
        List<Order> allReservedOrders = null;
        if (allOrders == null) {
            allReservedOrders = null;
        } else {
            allReservedOrders = new ArrayList<Order>(allOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allReservedOrders) {
                if (!ORDER_STATUS_ORDERED.equals(order.getStatus()) || !TextUtils.isEmpty(order.getPaymentTime())
                        || isOrderOverEndTime(order)) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allReservedOrders.remove(order);
            }
            Collections.reverse(allReservedOrders);
        }
        return allReservedOrders;
    }

    /**
     * Keeps orders whose status is TER, OVD, RFS, RFI or RFF and that have a product. No end-time
     * check is applied and the source order is preserved.
     */
    public static List<Order> getAllOVerdueAndRefundOrder(List<Order> allOrders) {
        List<Order> allReservedOrders = null;
        if (allOrders == null) {
            allReservedOrders = null;
        } else {
            allReservedOrders = new ArrayList<Order>(allOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allReservedOrders) {
                if (!ORDER_STATUS_TERMINATE.equals(order.getStatus()) && !ORDER_STATUS_OVERDUE.equals(order.getStatus())
                        && !ORDER_STATUS_REFUND_SUCCESS.equals(order.getStatus())
                        && !ORDER_STATUS_REFUNDING.equals(order.getStatus())
                        && !ORDER_STATUS_REFUND_FAIL.equals(order.getStatus())) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allReservedOrders.remove(order);
            }
        }
        return allReservedOrders;
    }

    /**
     * Narrower than getAllOVerdueAndRefundOrder: only TER and OVD orders with a product are kept,
     * in source order.
     */
    public static List<Order> getAllOVerdueOrder(List<Order> allOrders) {
        List<Order> allReservedOrders = null;
        if (allOrders == null) {
            allReservedOrders = null;
        } else {
            allReservedOrders = new ArrayList<Order>(allOrders);
            List<Order> removeOrderList = new ArrayList<Order>();
            for (Order order : allReservedOrders) {
                if (!ORDER_STATUS_TERMINATE.equals(order.getStatus()) && !ORDER_STATUS_OVERDUE.equals(order.getStatus())) {
                    removeOrderList.add(order);
                    continue;
                }
                if(order.getProduct() == null) {
                    removeOrderList.add(order);
                }
            }
            for(Order order : removeOrderList) {
                allReservedOrders.remove(order);
            }
        }
        return allReservedOrders;
    }
    /**
     * Joins the long country names with ", "; for codes whose long names are A and B the result is
     * "A, B". Null or empty input returns an empty string.
     */
    public static String getOrderDisplayCountryName(List<String> allCountryIsoName) {
        StringBuilder sb = new StringBuilder();
        String longName = "";
        String display = "";
        if (allCountryIsoName == null || allCountryIsoName.size() == 0) {
            return display;
        }
        for (String isoName : allCountryIsoName) {
            longName = (ProductUtil.getLongCountryName(isoName) + ", ");
            sb.append(longName);
        }
        display = sb.toString();
        // Each name is appended with a trailing ", ", so dropping the last two characters removes
        // only the final separator.
        display = display.substring(0, display.length() - 2);
        return display;
    }

    /**
     * Linear scan of the cache that returns the first order with a matching ID. The returned
     * object is the cached one, not a copy, so changes to it show up in the cache.
     */
    public Order getOrder(String orderid) {

        if (mAllOrders == null || mAllOrders.size() == 0) {
            return null;
        }

        for (Order order : mAllOrders) {
            if (order.getOrderId().equals(orderid)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Same first-match scan over a caller-supplied list; null or empty lists give null.
     */
    public static Order getOrder(List<Order> orders, String orderid) {
        if (orders == null || orders.size() == 0) {
            return null;
        }

        for (Order order : orders) {
            if (order.getOrderId().equals(orderid)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Total traffic is quantity times the product's traffic size; quantity falls back to 1 if
     * parsing throws. For example, quantity "3" with a traffic size of 500 gives 1500.
     */
    public static int getOrderTotalSize(Order order) {
        int size = 0;
        if(order == null) {
            size = 0;
        } else {
            int quantity = 1;
            try {
                quantity = Integer.valueOf(order.getQuantity());
            } catch(Exception e) {
                quantity = 1;
            }
            size = quantity * order.getProduct().getTrafficSize();
        }
        return size;
    }

    /**
     * Minutes between the order's begin and end times, both parsed as "yyyy-MM-dd HH:mm:ss" in the
     * device's default zone. Each instant is truncated to whole minutes before subtracting, so
     * begin 10:00:30 and end 12:15:10 on the same day give 735 - 600 = 135. Empty times, parse
     * failures and non-positive spans all return 0.
     */
    public static int getOrderTotalTime(Order order) {
        int totalMins = 0;
        if(order == null) {
            totalMins = 0;
        } else {
            int quantity = 1;
            try {
                quantity = Integer.valueOf(order.getQuantity());
            } catch(Exception e) {
                quantity = 1;
            }
            String beginTime = order.getBeginTime();
            String endTime = order.getEndTime();

            if(TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
                totalMins = 0;
            } else {
                try{
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date beginDate = df.parse(beginTime);
                    Date endDate = df.parse(endTime);
                    long beginMinisec = TimeUnit.MILLISECONDS.toMinutes(beginDate.getTime());
                    long endMinisec = TimeUnit.MILLISECONDS.toMinutes(endDate.getTime());

                    totalMins = (int) (endMinisec - beginMinisec);

                    if(totalMins <= 0) {
                        totalMins = 0;
                    }
                } catch(Exception e) {
                    totalMins = 0;
                }
            }
        }
        return totalMins;
    }

    /**
     * Same minute arithmetic as getOrderTotalTime, applied to raw strings, with the parsed minutes
     * logged and parse failures printed.
     */
    public static int getTotalMinutes(String beginTime, String endTime) {
        int totalMinutes = 0;

        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            return totalMinutes;
        } else {
            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dbegin = df.parse(beginTime);
                Date dend = df.parse(endTime);
                long begin = TimeUnit.MILLISECONDS.toMinutes(dbegin.getTime());
                long end = TimeUnit.MILLISECONDS.toMinutes(dend.getTime());

                totalMinutes = (int) (end - begin);
                Log.v(TAG, "getTotalMinutes, " + begin + ", " + end);

                if (totalMinutes <= 0) {
                    totalMinutes = 0;
                }
            } catch(Exception ex) {
                Log.v(TAG, "failed to parse time");
                totalMinutes = 0;
                ex.printStackTrace();
            }
            return totalMinutes;
        }
    }

    public boolean ifSignedIn() {
        return mIfSignedIn;
    }

    /**
     * Private so the flag only changes through sign-in results; each call notifies the sign-in
     * observers.
     */
    private void setSignInState(boolean bSignIn) {
        mIfSignedIn = bSignIn;
        notifySignInStateChanged();
    }

    public void registerSignInStateObserver(DataSetObserver observer) {
        mSignInStateObservable.registerObserver(observer);
    }

    public void unregisterSignInStateObserver(DataSetObserver observer) {
        mSignInStateObservable.unregisterObserver(observer);
    }

    public void notifySignInStateChanged() {
        mSignInStateObservable.notifyChanged();
    }

    public void notifySignInStateInvalidated() {
        mSignInStateObservable.notifyInvalidated();
    }

    /**
     * Queues an asynchronous sign-in request built from the SPP ID and auth URL held by
     * ParameterGen. A success stores the returned user ID as the account GUID and sets the
     * signed-in flag; any error is routed to handleSignInNetworkError. The method returns as soon
     * as the request is queued, so callers learn the result through the sign-in observers.
     */
    public void doSignIn() {
        final ParameterGen mParam = ParameterGen.getParameterGen(mContext);
        XXXRequestGenerator RequestGenerator = XXXRequestGenerator.getRequestGenerator(mParam);

        signInParameterGen msignInParameterGen = new signInParameterGen(mParam.getSppId(), mParam.getAuthUrl());

        GsonRequestfor263<signIn> signInRequest = RequestGenerator.
                makeSignInRequest(
                        new Response.Listener<signIn>()
                        {
                            @Override
                            public void onResponse(signIn response) {
                                // The GUID is stored before setSignInState fires, so observers
                                // reacting to the change can already read it.
                                mParam.setAccountGUID(response.getUserId());
                                setSignInState(true);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(NetworkError networkError) {
                                if (networkError instanceof ServerError) {
                                    Log.e(TAG, "doSignIn Server Error occurred");
                                } else if (networkError instanceof ParseError) {
                                    Log.e(TAG, "doSignIn Parse Error occurred");
                                } else {
                                    Log.e(TAG, "doSignIn Network Error occurred");
                                }

                                // A null error carries no message to classify, so sign-in is
                                // simply marked failed.
                                if(networkError != null) {
                                    handleSignInNetworkError(networkError.getMessage());
                                } else {
                                    setSignInState(false);
                                }
                            }
                        },
                        msignInParameterGen);
        NetworkRequestManager NM = NetworkRequestManager.getNetworkManager(mContext);
        signInRequest.setTag(REQUEST_TAG_ORDER_UTIL_SIGN_IN);
        NM.getRequestQueue().add(signInRequest);
    }

    /**
     * Maps the error message to a result code with ServiceResultCode.convertoResultCode. A code of
     * -1 or any unhandled code marks sign-in failed. Code 1005 shows a toast, posts
     * ShowTimeAnomalyEvent(0) on the default EventBus and then marks sign-in failed.
     */
    private void handleSignInNetworkError(String msg) {
        int errCode = ServiceResultCode.convertoResultCode(msg);
        Log.v(TAG, "handleSignInNetworkError, errCode = " + errCode);
        if (errCode == -1) {
            setSignInState(false);
        } else {
            switch (errCode) {
                // time anomaly detected
                case 1005:
                // Exceptions in this block are swallowed; if the toast or the post throws, the
                // remaining steps in the block, including setSignInState(false), are skipped.
                try{
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_time_to_request), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ShowTimeAnomalyEvent(0));  
                    setSignInState(false);
                }catch(Exception e)
                {

                }
                    break;
                default:
                    Log.v(TAG, "handleSignInNetworkError, cannot handle this error");
                    setSignInState(false);
                    break;
            }
        }
    }

    /**
     * True only when the current account name and the stored name are both non-empty and equal,
     * and an access token and auth URL are present. The account helper is created on first use.
     */
    public boolean ifLogInAccount() {

        if(mSaHelper == null) {
            mSaHelper = new SamsungAccountHelper(mContext);
        }
        String curAccountName = mSaHelper.getSamsungAccountName(mContext);
        String oldAccountName = getAccountName(); //old account name

        Log.v(TAG, "ifLoginAccount, curAccountName=" + curAccountName + ", oldAccountName=" + oldAccountName);
        if (TextUtils.isEmpty(oldAccountName) || TextUtils.isEmpty(curAccountName)) {
            return false;
        }
        if (!curAccountName.equals(oldAccountName)) {
            return false;
        }

        return ifAccessTokenValid();
    }

    /**
     * Same account-name comparison as ifLogInAccount but without the access-token check, so a
     * matching account with no token still counts as valid.
     */
    public boolean isAccountValid() {
        if(mSaHelper == null) {
            mSaHelper = new SamsungAccountHelper(mContext);
        }
        String curAccountName = mSaHelper.getSamsungAccountName(mContext);//new account name
        String oldAccountName = getAccountName();//old account name
        boolean isAccountValid = false;
        if (!TextUtils.isEmpty(oldAccountName) && !TextUtils.isEmpty(curAccountName)) {//account had logged-in.
            if (curAccountName.equals(oldAccountName)) {//account was not changed.
                isAccountValid = true;
            }
        }
        Log.d(TAG, "isAccountValid exit out:" + isAccountValid);
        return isAccountValid;
    }

    /**
     * Only checks that the stored access token and auth URL are non-empty; the token itself is not
     * examined.
     */
    public boolean ifAccessTokenValid() {
        ParameterGen parameterGen = ParameterGen.getParameterGen(mContext);
        String accessToken = parameterGen.getAccessToken();
        String authUrl = parameterGen.getAuthUrl();
        if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(authUrl)) {
            return false;
        }
        return true;
    }

    public boolean ifSppIdExist() {
        ParameterGen parameterGen = ParameterGen.getParameterGen(mContext);
        String regId = parameterGen.getSppId();
        if (!TextUtils.isEmpty(regId)) {
            Log.v(TAG, "regid exist" + ", regid = " + regId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets mIfSignedIn directly, so sign-in observers are not notified here; only account
     * observers are. With bLogin true, mSaHelper must already be set, since it supplies the
     * account name to store; false stores an empty name, which makes ifLogInAccount and
     * isAccountValid return false.
     */
    public void setLoginAccountState(boolean bLogin) {
        mIfSignedIn = false;
        if (bLogin) {
            setAccountName(mSaHelper.getSamsungAccountName(mContext));
        } else {
            setAccountName("");
        }
        Log.v(TAG, "setLoginAccountState, bLogin = " + bLogin + ", new accountname = " + getAccountName());
        notifyAccountStateChanged();
    }

    public void registerAccountStateObserver(DataSetObserver observer) {
        mAccountStateObservable.registerObserver(observer);
    }

    public void unregisterAccountStateObserver(DataSetObserver observer) {
        mAccountStateObservable.unregisterObserver(observer);
    }

    public void notifyAccountStateChanged() {
        mAccountStateObservable.notifyChanged();
    }

    public void notifyAccountStateInvalidated() {
        mAccountStateObservable.notifyInvalidated();
    }

    public void setSppPushHelper(SppPushHelper sppHelper) {
        mSPPHelper = sppHelper;
    }

    public SppPushHelper getSppPushHelper() {
        return mSPPHelper;
    }

    public void setSamsungAccountHelper(SamsungAccountHelper saHelper) {
        mSaHelper = saHelper;
    }

    public SamsungAccountHelper getSamsungAccountHelper() {
        return mSaHelper;
    }

    /**
     * Requires mSaHelper to have been set or created beforehand; it only delegates to the helper's
     * same-named method.
     */
    public void doLoginAccount() {
        mSaHelper.SamsungAccountHelper();
    }

    public boolean isDatabaseEnabled(){
        return true;//always enabled.
    }

    /**
     * TelephonyManager reports the country code in lower case; upper-casing it keeps the
     * contains() checks in sendNotiForReservedOrders in upper case. An unknown network country
     * gives an empty string.
     */
    public String getNetworkISOCode() {
        String iso = ((TelephonyManager)mContext.
                getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        return iso;
    }

    /**
     * The argument is used as the request tag. On success the orders are saved to the database
     * first and then cached through getInstance(mContext), which is a new instance if
     * clearInstance ran while the request was pending. Errors are only logged and leave the cache
     * unchanged.
     */
    public void doGetAllOrders(String order_util_tag_get_order_list) {
        //GetOrderList
        getOrderListOnlyParameterGen mOrderParam = new getOrderListOnlyParameterGen(null, null);
        GsonRequestfor263<getOrderList> getOrderListRequest
                = getXXXRequestGenerator().makeGetOrderListRequest(new Response.Listener<getOrderList>()
                {
                    @Override
                    public void onResponse(getOrderList response)
                    {
                        Log.d(TAG, "onResponse" + response.toString());
                        saveToDB(response.getOrderList());
                        getInstance(mContext).setAllOrders(response.getOrderList());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(NetworkError networkError) {
                        if (networkError instanceof ServerError) {
                            Log.e(TAG, "doGetAllOrders Server Error occurred");
                        } else if (networkError instanceof ParseError) {
                            Log.e(TAG, "doGetAllOrders Parse Error occurred");
                        } else {
                            Log.e(TAG, "doGetAllOrders Network Error occurred");
                        }
                        Log.e(TAG, "doGetAllOrders networkerror " + networkError.getMessage() + ", " + networkError.networkResponse);
                    }
                }, mOrderParam);
        getOrderListRequest.setTag(order_util_tag_get_order_list);
        getNetworkRequestManager().getRequestQueue().add(getOrderListRequest);
    }
    private NetworkRequestManager getNetworkRequestManager() {
        NetworkRequestManager mRM = NetworkRequestManager.getNetworkManager(mContext);
        return mRM;
    }

    private XXXRequestGenerator getXXXRequestGenerator() {
        ParameterGen param = ParameterGen.getParameterGen(mContext);
        return XXXRequestGenerator.getRequestGenerator(param);
    }

    /**
     * Returns false for a null key or when the application has no soft-SIM adapter; otherwise the
     * Base64 text is decoded and the adapter's result is returned.
     */
    public boolean saveAesEncryptedSymKey(MainApplication application, String rsaEncryptedSymKey)
    {
        boolean bret = false;

        if(null == rsaEncryptedSymKey)
        {
            Log.v(TAG, "saveAesEncryptedSymKey fail, rsaEncryptedSymKey is " + rsaEncryptedSymKey);
            return bret;
        }

        SoftsimAdapter softsimAdaper = application.getSoftsimAdapter();
        if(softsimAdaper != null) {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // nothing here catches it.
            byte[] decodeRsaEncryptedSymKey = decodeBase64(rsaEncryptedSymKey);
            bret = softsimAdaper.saveEncryptedSymmetricKey(decodeRsaEncryptedSymKey);
        }

        return bret;
    }

    /**
     * Returns the adapter's result for the decoded IMSI resource, or null when no soft-SIM adapter
     * exists. The add operation is passed to SaveImsiOpLog only when the adapter was called.
     */
    public String saveImsiResToTA(MainApplication application, String aesEncryptedImisRes)
    {
        String bret = null;

        SoftsimAdapter softsimAdaper = application.getSoftsimAdapter();
        if(softsimAdaper == null) {
            Log.v(TAG, "saveImsiResToTA fail, softsimAdaper is null");
        }
        else
        {
            byte[] decodeAesEncryptedImisRes = decodeBase64(aesEncryptedImisRes);
            bret = softsimAdaper.addAesEncryptedImsiRes(decodeAesEncryptedImisRes);
            SaveImsiOpLog(IMSI_OP_ADD, bret);
        }

        return bret;
    }
    /**
     * Package-private shared decoder for both soft-SIM methods; the input must not be null.
     */
    byte[] decodeBase64(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    /**
     * True only when the active network is a connected mobile network and the given slot's data
     * state is DATA_CONNECTED. simSlot is 1-based and is shifted to the 0-based index the
     * multi-SIM managers take, so slot 2 queries getDataState(1). The SEM or SDL manager is chosen
     * by PlatformUtils.isSemDevice.
     */
    public boolean networkIsReady(int simSlot) {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean bret = false;
        if(networkInfo == null) {
            return bret;//not connected.
        }
        int connMgrType = networkInfo.getType();
        if (connMgrType == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnected()) {
            int dataState;

            if(PlatformUtils.isSemDevice()) {
                SemMultiSimManager multiSimManager = SemMultiSimManager.getInstance(mContext);
                dataState = multiSimManager.
                        getDataState(simSlot - 1);
            } else {
                SdlMultiSimManager multiSimManager = SdlMultiSimManager.getInstance(mContext);
                dataState = multiSimManager.
                        getDataState(simSlot - 1);
            }
            if(dataState == TelephonyManager.DATA_CONNECTED) {
                Log.v(TAG, "network is Ready, type = " + "TYPE_MOBILE, simSlot " + simSlot  +  " data is connected");
                bret =  true;
            }
        } else {
            Log.v(TAG, "network is not ready");
        }

        return bret;
    }
    /**
     * Connected Wi-Fi or Bluetooth counts as ready at once. For a connected mobile network, each
     * SIM slot is probed through networkIsReady(slot) and the first slot with data connected
     * returns true; any other network type returns false.
     */
    public boolean networkIsReady() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean bret = false;
        if(networkInfo == null) {
            return bret;//not connected.
        }
        int connMgrType = networkInfo.getType();
        if ((connMgrType == ConnectivityManager.TYPE_WIFI || connMgrType == ConnectivityManager.TYPE_BLUETOOTH)
                && networkInfo.isConnected()) {
            bret = true;
            Log.v(TAG, "network is Ready, type = " + "WIFI, connected");
        } else if(connMgrType == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnected()) {
            boolean isDataReadyCurrentSimSlot = false;
            SemMultiSimManager multiSimManager = null;
            SdlMultiSimManager sdlmultiSimManager = null;
            int SimSlotCount = 0;
            if(PlatformUtils.isSemDevice())
            {
                multiSimManager = SemMultiSimManager.getInstance(mContext);
                SimSlotCount = multiSimManager.getSimSlotCount();
            }
            else
            {

                sdlmultiSimManager = SdlMultiSimManager.getInstance(mContext);
                SimSlotCount = sdlmultiSimManager.getSimSlotCount();
            }
            // slots are 1-based here
            for(int i = 1; i <= SimSlotCount; ++i)
            {
                // Each probe queries the active network again, so a change in connectivity during
                // the loop is picked up by the next slot's check.
                isDataReadyCurrentSimSlot = networkIsReady(i);
                if(isDataReadyCurrentSimSlot)
                {
                    // The log shows i - 1, the 0-based slot index, although the loop counts from
                    // 1.
                    Log.v(TAG, "network is Ready, type = " + "TYPE_MOBILE, connected, the simSlot is " + (i-1));
                    return true;
                }
            }
        } else {
            Log.v(TAG, "network is not ready");
        }

        return bret;
    }

    /**
     * Narrower than networkIsReady(): only a connected Wi-Fi network counts, not Bluetooth or
     * mobile data.
     */
    public boolean wifiIsReady() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean bret = false;
        if(networkInfo == null) {
            return bret;//not connected.
        }
        int connMgrType = networkInfo.getType();
        if (connMgrType == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected()) {
            bret = true;
            Log.v(TAG, "wifiIsReady is Ready, type = " + "WIFI, connected");
        }

        return bret;
    }

    public void SaveImsiOpLog(String strImsiOp, String strImsi) {
    }

    public boolean isHandledBootCompleted() {
        // Defaults to true, so a device that never wrote the key reports boot handling as done.
        boolean result = PreferencesUtils.getBoolean(mContext, PREFS_KEY_HANDLE_BOOTCOMPLETED, true);
        Log.v(TAG, "isHandledBootCompleted = " + result);
        return result;
    }

    public void setHandledBootCompleted(boolean result) {
        Log.v(TAG, "setHandledBootCompleted, result = " + result);
        PreferencesUtils.putBoolean(mContext, PREFS_KEY_HANDLE_BOOTCOMPLETED, result);
    }

    /**
     * The listener is registered on the preferences that PreferencesUtils manages, the same store
     * these boot-handling and billing keys use.
     */
    public void registerListenerForBootCompletedPrefs(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferencesUtils.registerListener(mContext, listener);
    }

    public void unregisterListenerForBootCompletedPrefs(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferencesUtils.unregisterListener(mContext, listener);
    }

    public boolean isOverReservedOrderPerdayLimitation(List<Order> orders) {
        return false;
    }

    public boolean isOverAllUsedOrderLimitation(List<Order> allorders) {
        return false;
    }

    /**
     * Billing receipt and signature are stored through PreferencesUtils; the clear methods write
     * null through putString rather than calling a separate remove.
     */
    private static final String PREFS_KEY_BILLING_RECEIT = "prefs_key_billing_receit";
    private static final String PREFS_KEY_BILLING_SIGNATURE = "prefs_key_billing_signature";

    public String getBillingPaymentReceit() {
        return PreferencesUtils.getString(mContext, PREFS_KEY_BILLING_RECEIT, null);
    }

    public void setBillingPaymentReceit(String paymentreceit) {
        PreferencesUtils.putString(mContext, PREFS_KEY_BILLING_RECEIT, paymentreceit);
    }

    public void clearBillingPaymentReceit() {
        setBillingPaymentReceit(null);
    }

    public String getBillingPaymentSignature() {
        return PreferencesUtils.getString(mContext, PREFS_KEY_BILLING_SIGNATURE, null);
    }

    public void setBillingPaymentSignature(String paymentreceitSignature) {
        PreferencesUtils.putString(mContext, PREFS_KEY_BILLING_SIGNATURE, paymentreceitSignature);
    }

    public void clearBillingPaymentSignature() {
        setBillingPaymentSignature(null);
    }

    /**
     * Returns null when there is no context and an empty string when no login was ever recorded;
     * both count as not logged in for the callers.
     */
    private String getAccountName() {
        if (mContext == null) {
            return null;
        }
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFS_ACCOUNT_INFO_FILE, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_ACCOUNT_NAME, "");
    }

    private void setAccountName(String AccountName) {
        if (mContext == null) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFS_ACCOUNT_INFO_FILE, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so the stored name is on disk
        // before setLoginAccountState notifies account observers.
        sp.edit().putString(SP_KEY_ACCOUNT_NAME, AccountName).commit();
    }

    /**
     * Returns an empty string for a null ID, an unknown order or a null product ID, so callers
     * never get null. The lookup goes through the singleton's cache, not through any list passed
     * in elsewhere.
     */
    public String getProductId(String orderid) {
        if (orderid == null)
            return "";
        OrderUtil orderAdapter = getInstance(mContext);
        if (orderAdapter == null) {//null
            return "";
        }
        Order order = orderAdapter.getOrder(orderid);
        if (order == null) {//null
            return "";
        }
        if (order.getProductId() == null) {//null
            return "";
        }
        return order.getProductId();
    }
}
