/*
 * Runs as an IntentService that takes one PushNotification per intent and turns it into
 * user-facing effects according to its message type string. Overdue, remaining-time and
 * remaining-size messages look the order up in the local database and pick a product name, falling
 * back to the order id. They then post a notification whose PendingIntent opens MainActivity with
 * the order and product ids. Update-IMSI messages are forwarded to UpdateIMSIProfileService.
 * Admin-plus messages post a notification that opens a destination URI, optionally after fetching
 * an image over the network, and IntentService feeds intents to onHandleIntent on a worker thread
 * one at a time.
 */
package com.samsung.android.globalroaming.spp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.notification.NotificationMonitor;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ImageRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.service.OrderOpGuardService;
import com.samsung.android.globalroaming.service.SoftSimAutoEnablerService;
import com.samsung.android.globalroaming.service.UpdateIMSIProfileService;
import com.samsung.android.globalroaming.spp.PushMsgReceiver.PushNotification;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import java.util.List;

public class PushMsgHandler extends IntentService {

    public static final String TAG = LogUtil.customTagPrefix + ":PushMsgHandler";

    /**
     * onHandleIntent reads the PushNotification parcelable under this key, so senders must attach
     * it with the same name.
     */
    public static final String EXTRA_PUSHNOTIFICATION = "pushNotification";

    /**
     * handleMsg matches these with String equality, not numeric order: "10" is update IMSI and
     * "11" is admin plus, while "4" and "5" are accepted but ignored.
     */
    public static final String MSG_TYPE_OVERDUE = "1";
    public static final String MSG_TYPE_REMAIN_TIME = "2";
    public static final String MSG_TYPE_REMAIN_SIZE = "3";
    public static final String MSG_TYPE_UPDATE_IMSI = "10";
    public static final String MSG_TYPE_APP_URL = "4";
    public static final String MSG_TYPE_WEB_URL = "5";
    public static final String MSG_TYPE_ADMIN_PLUS_URL = "11";
    
    public static final String KEY_ADMIN_PLUS_DESTINATION = "destination";
    public static final String KEY_ADMIN_PLUS_TITLE = "title";
    public static final String KEY_ADMIN_PLUS_CONTENT = "content";
    public static final String KEY_ADMIN_PLUS_IMGURL = "imgUrl";
    
    public PushMsgHandler() {
        super("PushMsgHandler");
    }

    /**
     * pushNotification and its message type must be non-null, since the type is read without a
     * check and a switch on a null String throws NullPointerException. Any unknown type is only
     * logged.
     */
    public void handleMsg(PushNotification pushNotification) {
        String msgType = pushNotification.getmMessageType();
        switch (msgType) {
            case MSG_TYPE_OVERDUE:
                handleOverDueMsg(pushNotification);
                break;

            case MSG_TYPE_REMAIN_TIME:
                handleRemainTimeMsg(pushNotification);
                break;

            case MSG_TYPE_REMAIN_SIZE:
                handleRemainSizeMsg(pushNotification);
                break;

            case MSG_TYPE_UPDATE_IMSI:
                handleUpdateImsiMsg(pushNotification);
                break;

            // these two message types are not handled
            case MSG_TYPE_APP_URL:
            case MSG_TYPE_WEB_URL:
                break;
                
            case MSG_TYPE_ADMIN_PLUS_URL:
                handleAdminPlusMsg(pushNotification);
                break;
                
            default:
                Log.e(TAG, "bad pushNotification, " + pushNotification);
                break;
        }
    }
    
    /**
     * Silently ignores a null notification or destination. A destination starting with sroaming
     * gets id 2000 and is limited to this package, and any other gets id 2001 and must use http or
     * https. Example: a destination with scheme ftp is logged and dropped before any notification
     * is posted.
     */
    private void handleAdminPlusMsg(PushNotification pushNotification) {
        if( pushNotification == null ) {
            return;
        }
        else if( pushNotification.getDestination() == null ) {
            return;
        }
        
        // in-app destinations and external URLs use different notification ids
        int notifyType;
        // This is a plain string prefix test, not a scheme comparison, so any destination whose
        // text begins with sroaming takes the in-app path.
        if( pushNotification.getDestination().startsWith("sroaming") ) {
            notifyType = 2000;
        }
        else {
            notifyType = 2001;
        }
 
        Uri destinationUri = Uri.parse(pushNotification.getDestination());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(destinationUri);
        // An activity receives this intent only if its filter lists both categories, since every
        // category on the intent must be matched.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if( notifyType == 2000 ) {
            // in-app destinations are resolved within this application only
            intent.setPackage(getPackageName());
        }
        else {
            // getScheme returns null when the text has no scheme, and equalsIgnoreCase on null is
            // false, so such destinations are rejected too.
            String scheme = destinationUri.getScheme();
            if( !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) ) {
                Log.e(TAG, "unsupported destination, " + pushNotification.getDestination());
                return;
            }
        }
        
        // With a non-empty image URL, the notification is posted later from one of the request
        // callbacks: with the bitmap on success and without one on error. Otherwise it is posted
        // at once.
        if( pushNotification.getImagUrl() != null
                && pushNotification.getImagUrl().length() > 0 ) {
            LogUtil.d(TAG, "Request NotificationImg++");

            // notifyType is assigned in two branches, so it is not effectively final, and the
            // anonymous listeners need this final copy.
            final int i = notifyType;
            ImageRequest NotificationImgRequest = new ImageRequest(pushNotification.getImagUrl(),
                    new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {
                            LogUtil.d(TAG, "NotificationImgRequest success!");
                            
                            // Request code 0 with FLAG_UPDATE_CURRENT means the system hands back
                            // one shared PendingIntent for intents that compare equal and replaces
                            // its extras with the newest ones.
                            PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationMonitor.getInstance().createNotification(
                                   getBaseContext(),
                                   i,
                                   pushNotification.getTitle(),
                                   pushNotification.getContent(),
                                   response,
                                   ex);
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(NetworkError error) {
                            LogUtil.d(TAG, "NotificationImgRequest error!");
                            
                            PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationMonitor.getInstance().createNotification(
                                   getBaseContext(),
                                   i,
                                   pushNotification.getTitle(),
                                   pushNotification.getContent(),
                                   null,
                                   ex);
                        }
                    });

            // A new request queue is created for each message and the request is added to it. This
            // method returns without waiting for the result.
            Network.newRequestQueue(getBaseContext()).add(NotificationImgRequest);
        }
        else {
            PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationMonitor.getInstance().createNotification(
                   getBaseContext(),
                   notifyType,
                   pushNotification.getTitle(),
                   pushNotification.getContent(),
                   null,
                   ex);
        }
    }

    /**
     * Builds an explicit VIEW intent for the browser found by getDefaultBrowser, or returns null
     * when none is found. FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context
     * such as this service.
     */
    public static Intent getBrowserAppIntent(Context context, String url) {
        ActivityInfo browser = getDefaultBrowser(context);
        Intent dest = null;

        if (browser != null) {
            dest = new Intent();
            dest.setAction(Intent.ACTION_VIEW);

            dest.setClassName(browser.packageName, browser.name);
            dest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            dest.setData(Uri.parse(url));
        }

        return dest;
    }

    /**
     * Queries activities that can view a bare http URI with both categories, and returns the first
     * entry of the list, or null when the list is empty.
     */
    public static ActivityInfo getDefaultBrowser(Context ctx) {

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        Uri uri = Uri.parse("http://");
        i.setDataAndType(uri, null);

        PackageManager pm = ctx.getPackageManager();

        List<ResolveInfo> list = pm.queryIntentActivities(i, 32);
        ActivityInfo browser = null;
        if (list.size() > 0) {
            browser = list.get(0).activityInfo;

            LogUtil.d(TAG, "packageName=" + browser.packageName + ";className="
                    + browser.name);
        }

        return browser;
    }

    /**
     * Posts notification id 1001 for an expired order, opening MainActivity with the overdue
     * action and the order id. The product id is added only when a stored order with a product is
     * found. If the app is running, it also starts MainActivity directly with a refresh action.
     */
    private void handleOverDueMsg(PushNotification pushNotification) {
        String orderId = pushNotification.getmOrderId();

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setAction("com.samsung.android.globalroaming.action.spp.order.overdue");
        intent.putExtra("orderid", orderId);

        String productName = null;

        // read orders from the database
        List<Order> orderList = SoftSimAutoEnablerService
                .doGetOrderByDatabase();
        // A null order or product leaves productid off the intent and productName null, which the
        // next step replaces.
        Order order = OrderUtil.getOrder(orderList, orderId);
        if (order != null) {
            OrderProduct product = order.getProduct();
            if (product != null) {
                intent.putExtra("productid",
                        product.getId());
                productName = product.getName();
            }
        }

        // Example: when no stored order matches id A123, the notification is built with A123 in
        // place of a product name. An empty product name is replaced the same way.
        if (TextUtils.isEmpty(productName)) {
            productName = orderId;
        }

        PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationMonitor
                .getInstance()
                .createNotification(
                        getBaseContext(),
                        1001,
                        R.string.app_name, R.string.your_order_has_expired,
                        productName, ex, null);

        // Despite its name, brdCast is started as an activity, not broadcast.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context.
        if (OrderOpGuardService.isAppRunningNow(getBaseContext())) {
            // if the app is running, ask MainActivity to refresh the order
            Intent brdCast = new Intent(getBaseContext(), MainActivity.class);
            brdCast.setAction("com.samsung.android.globalroaming.action.spp.refresh.my.order");
            brdCast.putExtra("orderid", orderId);
            brdCast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getBaseContext().startActivity(brdCast);

        }
    }

    /**
     * Same lookup and fallback as handleOverDueMsg, except that the intent uses the renew action,
     * a Chinese product name is preferred when available, and nothing is refreshed. It also uses
     * id 1001, the same as the overdue notice.
     */
    private void handleRemainTimeMsg(PushNotification pushNotification) {
        String orderId = pushNotification.getmOrderId();

        Log.v(TAG, "handleRemainTimeMsg, orderId = " + orderId);

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setAction("com.samsung.android.globalroaming.action.order.renew");
        intent.putExtra("orderid", orderId);

        String productName = null;

        // read orders from the database
        List<Order> orderList = SoftSimAutoEnablerService
                .doGetOrderByDatabase();
        Order order = OrderUtil.getOrder(orderList, orderId);
        if (order != null) {
            OrderProduct product = order.getProduct();
            if (product != null) {
                intent.putExtra("productid",
                        product.getId());
                productName = product.getName();
                // String2NameLang is called before getNameLang is read below.
                product.String2NameLang();
                // Example: on a Chinese locale with a non-empty zhCN name, that name replaces
                // getName. Otherwise getName stays, and if it is empty the order id is used.
                if (ProductUtil.isChineseLocale() && product.getNameLang() != null
                        && !TextUtils.isEmpty(product.getNameLang().getZhCN())) {
                    productName = product.getNameLang().getZhCN();
                }
            }
        }

        if (TextUtils.isEmpty(productName)) {
            productName = orderId;
        }

        PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationMonitor
                .getInstance()
                .createNotification(
                        getBaseContext(),
                        1001,
                        R.string.app_name,
                        R.string.your_order_going_to_be_expired, productName, ex,
                        null);
    }

    /**
     * Identical to handleRemainTimeMsg except for notification id 1000 and the data_about_run_out
     * text, so a low-data notice and an expiry notice use separate ids.
     */
    private void handleRemainSizeMsg(PushNotification pushNotification) {
        String orderId = pushNotification.getmOrderId();

        Log.v(TAG, "handleRemainSizeMsg, orderId = " + orderId);

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setAction("com.samsung.android.globalroaming.action.order.renew");
        intent.putExtra("orderid", orderId);

        String productName = null;

        // read orders from the database
        List<Order> orderList = SoftSimAutoEnablerService
                .doGetOrderByDatabase();
        Order order = OrderUtil.getOrder(orderList, orderId);
        if (order != null) {
            OrderProduct product = order.getProduct();
            if (product != null) {
                intent.putExtra("productid",
                        product.getId());
                productName = product.getName();
                product.String2NameLang();
                if (ProductUtil.isChineseLocale() && product.getNameLang() != null
                        && !TextUtils.isEmpty(product.getNameLang().getZhCN())) {
                    productName = product.getNameLang().getZhCN();
                }
            }
        }

        if (TextUtils.isEmpty(productName)) {
            productName = orderId;
        }

        PendingIntent ex = PendingIntent.getActivity(getBaseContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationMonitor
                .getInstance()
                .createNotification(getBaseContext(),
                        1000,
                        R.string.app_name, R.string.data_about_run_out,
                        productName, ex, null);
    }

    /**
     * Only forwards the order id to UpdateIMSIProfileService, under the key order_id rather than
     * the orderid key used for MainActivity. No notification is posted here.
     */
    private void handleUpdateImsiMsg(PushNotification pushNotification) {
        String orderId = pushNotification.getmOrderId();

        Intent i = new Intent(this, UpdateIMSIProfileService.class);
        i.putExtra("order_id", orderId);
        startService(i);
    }

    /**
     * Posts an auto-cancelling big-text notification straight through NotificationManager with id
     * 1001, the same number the order notices pass to NotificationMonitor. Any exception is logged
     * and dropped.
     */
    private void sendNotification(String title, String msg, PendingIntent pi) {

        try {

            NotificationManager mNotificationManager = (NotificationManager) getBaseContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notiBuilder = new Notification.Builder(getBaseContext())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setSmallIcon(R.drawable.roaming_notify);

            notiBuilder.setContentIntent(pi);
            notiBuilder.setAutoCancel(true);

            mNotificationManager.notify(
                    1001,
                    notiBuilder.build());

        } catch (Exception e) {
            Log.e(TAG, "failed to sendNotification, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A null intent is ignored. A missing extra yields a null PushNotification, which handleMsg
     * does not accept.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            PushNotification pushNotification = intent
                    .getParcelableExtra(EXTRA_PUSHNOTIFICATION);
            handleMsg(pushNotification);
        }

    }
}
