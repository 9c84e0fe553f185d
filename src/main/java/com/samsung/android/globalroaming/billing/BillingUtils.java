/*
 * Builds a unified-payment request for one order and sends it to the external billing client
 * through UPHelper. requestPayment first fills the paymentData field with getUnifiedPaymentData,
 * then checks that the billing client is installed and signed with the expected certificate, hands
 * the data to the host activity, and re-binds the helper service. Binding is asynchronous: when
 * startSetupHandler receives message 10 it calls realRequestPayment, which creates a new request
 * code and passes the data to requestBilling. Billing results then arrive in billingHandler. The
 * static request code and retry counter are shared by every instance, and installUpClient opens
 * the store app when the client is missing.
 */
package com.samsung.android.globalroaming.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.sec.android.app.billing.helper.BillingInterfaceURL;
import com.sec.android.app.billing.helper.BillingServerInfo;
import com.sec.android.app.billing.helper.DetailProductInfos;
import com.sec.android.app.billing.helper.DeviceInfo;
import com.sec.android.app.billing.helper.PaymentInfo;
import com.sec.android.app.billing.helper.ProductInfo;
import com.sec.android.app.billing.helper.ServiceStoreInfo;
import com.sec.android.app.billing.helper.SignatureInfo;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.helper.UnifiedPaymentData;
import com.sec.android.app.billing.helper.UserInfo;

import java.math.BigDecimal;

public class BillingUtils {

    /**
     * Written into the gift-card and coupon entries of BillingInterfaceURL by
     * getUnifiedPaymentData.
     */
    private static final String ADD_GIFT_CARDN_COUPON_URL = "No giftcard, any URL is OK";
    private static final String GET_GIFT_CARDN_COUPON_URL = "No giftcard, any URL is OK";
    private static final String NOTI_PAYMENT_RESULT_URL = "https://api.service.example/gr-api/billing/paymentResult";
    private static final String REQUEST_ORDER_URL = "https://api.service.example/gr-api/billing/requestOrder";
    /**
     * Sent both as the request's appServiceID and as the user info's authAppID.
     */
    private static final String APP_SERVICE_ID = "YOUR_APP_SERVICE_ID";
    /**
     * Action string passed to UPHelper.requestBilling for every payment request.
     */
    private static final String ACTION_FOR_PAYMENT = "PAYMENT";
    /**
     * Together with the package name below, this picks the store app's main activity that
     * installUpClient starts.
     */
    private static final String SAMSUNG_APPS_CLASS_NAME = "com.sec.android.app.samsungapps.Main";
    private static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    /**
     * Compared with Build.VERSION.SDK_INT; from this API level up, installUpClient adds the
     * stopped-packages flag.
     */
    private static final int HONEYCOMB_MR1 = 12;
    /**
     * Has the same value as the platform's Intent.FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    private static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;
    /**
     * Each realRequestPayment call overwrites this, so it only holds the code of the latest
     * billing request.
     */
    public static int REQUEST_CODE_FOR_PAYMENT = 0;
    /**
     * requestPayment resets this to 0 and realRequestPayment adds one on every call, including
     * calls that stop on null data.
     */
    public static int mPaymentRetryTimes = 0;
    public static int mMaximumRetries = 3;
    /**
     * Written by getUnifiedPaymentData and later read by startSetupHandler, so a bind only sends a
     * payment after requestPayment has built this data.
     */
    private UnifiedPaymentData paymentData;
    /**
     * The activity that supplies the package manager, starts the store activity and keys the
     * UPHelper instance.
     */
    private Activity mContext;

    public BillingUtils(Activity context) {
        mContext = context;
    }

    /**
     * getApplicationInfo throws when the billing package is absent; any exception here is treated
     * as "not installed".
     */
    public boolean checkInstallUpClient() {
        try {
            mContext.getPackageManager().getApplicationInfo("com.sec.android.app.billing", PackageManager.GET_META_DATA);
            LogUtil.d("Unified Client is installed");
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.d("Unified Client is not installed");
            return false;
        }
    }

    /**
     * Does nothing when the client is present; otherwise it starts the store activity in a new
     * task, with extras naming the billing package.
     */
    public void installUpClient() {
        if (!checkInstallUpClient()) {
            Intent intent = new Intent();
            intent.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
            intent.putExtra("directcall", true);
            intent.putExtra("CallerType", 1);
            intent.putExtra("GUID", "com.sec.android.app.billing");
            if (Build.VERSION.SDK_INT >= HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | FLAG_INCLUDE_STOPPED_PACKAGES
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            mContext.startActivity(intent);
        }
    }

    /**
     * Returns true only if the client is installed and its signature matches the built-in
     * certificate string exactly; any exception returns false.
     */
    public boolean validateUpClient() {
        if (checkInstallUpClient()) {
            try {
                PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo("com.sec.android.app.billing",
                        PackageManager.GET_SIGNATURES);
                Signature[] upSig = pkginfo.signatures;
                // Only the first signing signature is compared. An empty signature array throws,
                // and the catch below turns that into false.
                String signature = upSig[0].toCharsString();

                if (!signature.equals("308203863082026ea003020102020452ccda4d300d06092a864886f70d0101050500308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e67301e170d3134303130383034353534315a170d3434303130313034353534315a308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e6730820122300d06092a864886f70d01010105000382010f003082010a02820101009cb656d610ee3224f331bcbfb1dfbb6ac75470edf14bf91d29c7e580b733d8241e601ccf1aeb75174f5779283f98349adbcfd530c3f91e4a8e90ff884b73c45cb124318e42d236a4c9bb74079237df8c69629f89ec0b8ab0df668178a5fc765185f8f3d5ba38a1da17e231c4c30f774e5aadfedc0b243395af55bb082f22252706e57ab91eaf8a33b0d78817531c18100e5fc3b8f6a7bbab860e59189f0408d0be07d6938476e194b18245c45b01d6eaee7ede7736e49500004ce3fcf95e9e1e53a7b057b4ce8dc62303529b1447fff51087b44339601b2a440feb9cb23a4477644aa49f4243d7b7902d61512c03922d991e397ac5c38edc71fbb643741125150203010001300d06092a864886f70d0101050500038201010008770c18b3fbbf72fa240c2a9223eb2162e2138bdcdb58a83b4337c4616e5e20bb134331896b2bb8a16810636f89758d8b214a2c3e4ec12569c5e031ecc7d55550e96de6ebc9af5f923e5e3ab284a36de00452f0665ade5389f97f3ac04cb03ce01dd4ae90c734775768d3dcfdd3ebddf9f8b508ac42b679c743549dd661cd2816cc5946ae600458e1fe47c16a97c261a0cef21ef48699fde0ddb633cd9b578efead3522bd2b73e01ba72e6e52cb8730439279c0d7e3d07a09e50c22a762cdb91a309a1def9487b703b65dc3c0f6ae908bda8b4cc42aca67f5e84014b041075682fdba50c32bed93fb24c5f8769e308290bbf46ec3cad77231bb39782becdd78")) {
                    LogUtil.e("Error: Samsung Billing is invalid!!");
                    return false;
                } else {
                    LogUtil.d("Samsung Billing is valid.");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("Unified Client is not valid");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives the result of UPHelper.startSetup. Only message 10 (bound) moves the flow on by
     * sending paymentData. Message 11 and any other value stop the payment there.
     */
    private Handler startSetupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                int responseCode = msg.getData().getInt("RESPONSE_CODE");
                String errorMessage = msg.getData().getString("RESPONSE_MESSAGE");
            }

            switch (msg.what) {
                case 10:
                    LogUtil.d("Bind up service is OK");
                    // If requestPayment has not run yet, paymentData is null, and
                    // realRequestPayment only logs an error.
                    realRequestPayment(mContext, paymentData);
                    break;

                case 11:
                    LogUtil.d("Bind up service failed");

                    break;
            }

        }
    };

    /**
     * startSetup returns before binding finishes; the outcome arrives later in startSetupHandler.
     * A synchronous exception is only logged, so no payment follows.
     */
    public void bindUpService() {
        try {
            UPHelper.getInstance(mContext).startSetup(startSetupHandler);
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.d("Bind up service failed");
        }
    }

    public void unbindUpService() {
        UPHelper.getInstance(mContext).dispose();
        LogUtil.d("Unbind up service is OK");
    }

    /**
     * Builds the payment data whatever the validation result, but only continues when the client
     * passes validateUpClient. The data is handed to the host activity only when it is a
     * MainActivity or a ServiceListActivity; other activity types get nothing. Disposing before
     * binding releases any earlier helper setup, so the next startSetup result triggers this
     * request.
     */
    public void requestPayment(String upServerURL, String language, String mcc, String mnc,
            String confirmPasswordYN, String exceptionPaymentMethods, String freeTrialPeriodType,
            String giftCardnCouponYN, String subscriptionPeriod, String subscriptionPeriodType,
            String orderId, String orderQuantity, String optional1, String serviceURL,
            String telNoForCS, String getTaxInfoURL, signatureInfo signatureInfo, String userName) {
        getUnifiedPaymentData(upServerURL, language, mcc, mnc, confirmPasswordYN,
                exceptionPaymentMethods, freeTrialPeriodType, giftCardnCouponYN, subscriptionPeriod,
                subscriptionPeriodType, orderId, orderQuantity, optional1, serviceURL,
                telNoForCS, getTaxInfoURL, signatureInfo, userName);
        if (validateUpClient()) {
            // A new payment starts its attempt count from zero.
            mPaymentRetryTimes = 0;

            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).setUnifiedPaymentData(paymentData);
            } else if (mContext instanceof ServiceListActivity) {
                ((ServiceListActivity) mContext).setUnifiedPaymentData(paymentData);
            }

            unbindUpService();
            bindUpService();
        }
    }

    /**
     * Static, so it can be called with any activity and data, not only this instance's. The
     * counter goes up before the checks. Null data or a missing serviceStoreInfo is only logged,
     * and any exception from the helper is swallowed after logging. The fixed 20103 and an empty
     * string are passed to requestBilling unchanged.
     */
    public static void realRequestPayment(Activity tmpContext, UnifiedPaymentData tmpPaymentData) {
        try {
            mPaymentRetryTimes++;
            if (tmpPaymentData == null) {
                LogUtil.e("tmpPaymentData is null!");
            } else if (tmpPaymentData.serviceStoreInfo == null) {
                LogUtil.e("tmpPaymentData.serviceStoreInfo is null!");
            } else {
                // A fresh code is made from the hash of the current time in milliseconds, as a
                // string; Math.abs flips a negative hash such as -123456 to 123456.
                REQUEST_CODE_FOR_PAYMENT = Math.abs((Long.toString(System.currentTimeMillis())).
                        hashCode());
                UPHelper.getInstance(tmpContext)
                        .requestBilling(tmpContext, 20103, REQUEST_CODE_FOR_PAYMENT,
                                ACTION_FOR_PAYMENT, tmpPaymentData, "", billingHandler);
            }
        } catch (Exception e) {
            LogUtil.d("requestPayment failed");
        }
    }

    /**
     * Shared by every request, since it is static. What 1 means success, 2 and 3 mean the result
     * could not be delivered, and any other value is logged as delivered.
     */
    static private Handler billingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                int responseCode = msg.getData().getInt("RESPONSE_CODE");
                String errorMessage = msg.getData().getString("RESPONSE_MESSAGE");
            }

            switch (msg.what) {
                case 1:
                    LogUtil.d("pay successfully");
                    break;

                case 2:
                    LogUtil.d("Aidl sending result failed");

                    break;

                case 3:
                    LogUtil.d("Aidl sending result error");
                    break;

                default:
                    LogUtil.d("Aidl sending result is OK");
                    break;
            }

        }
    };

    /**
     * Builds paymentData section by section from the arguments, the stored order, device
     * identifiers and the account. When no order exists, only the service id, request id, server,
     * device and payment sections get set.
     */
    private void getUnifiedPaymentData(String serverUrl, String language, String mcc, String mnc,
            String confirmPasswordYN, String exceptionPaymentMethods, String freeTrialPeriodType,
            String giftCardnCouponYN, String subscriptionPeriod, String subscriptionPeriodType,
            String orderId, String orderQuantity, String optional1, String serviceURL,
            String telNoForCS, String getTaxInfoURL, signatureInfo signatureInfo, String userName) {
        String totalPrice;
        LogUtil.d("getUnifiedPaymentData");
        paymentData = new UnifiedPaymentData();
        paymentData.appServiceID = APP_SERVICE_ID;
        // Uses the same time-hash method as the billing request code, stored here as a decimal
        // string.
        paymentData.storeRequestID = "" //$NON-NLS-1$
                + Math.abs((Long.toString(System.currentTimeMillis())).hashCode());
        // get BillingServerInfo
        BillingServerInfo tmpBillingServerInfo = new BillingServerInfo();
        tmpBillingServerInfo.upServerURL = serverUrl;
        paymentData.billingServerInfo = tmpBillingServerInfo;
        // get DeviceInfo
        DeviceInfo tmpDeviceInfo = new DeviceInfo();
        // deviceUID is the hashed IMEI from ParameterGen; the same helper supplies the access
        // token and account GUID further down.
        ParameterGen localParaGen = ParameterGen.getParameterGen(mContext);
        tmpDeviceInfo.deviceUID = localParaGen.getHashedIMEI();
        tmpDeviceInfo.displayType = "M";
        tmpDeviceInfo.language = language;
        tmpDeviceInfo.mcc = mcc;
        tmpDeviceInfo.mnc = mnc;
        paymentData.deviceInfo = tmpDeviceInfo;
        // get PaymentInfo
        PaymentInfo tmpPaymentInfo = new PaymentInfo();
        // confirmPasswordYN, freeTrialPeriod, paymentType and subscriptionStartDate are fixed here
        // rather than taken from the arguments.
        tmpPaymentInfo.confirmPasswordYN = "N";
        tmpPaymentInfo.exceptionPaymentMethods = exceptionPaymentMethods;
        tmpPaymentInfo.freeTrialPeriod = "0";
        tmpPaymentInfo.freeTrialPeriodType = freeTrialPeriodType;
        tmpPaymentInfo.giftCardnCouponYN = giftCardnCouponYN;
        tmpPaymentInfo.paymentType = "1";
        tmpPaymentInfo.subscriptionPeriod = subscriptionPeriod;
        tmpPaymentInfo.subscriptionPeriodType = subscriptionPeriodType;
        tmpPaymentInfo.subscriptionStartDate = null;
        paymentData.paymentInfo = tmpPaymentInfo;
        // get ProductInfo
        ProductInfo tmpProductInfo = new ProductInfo();
        // Currency, zero tax and "tax not included" are fixed for every request.
        tmpProductInfo.currency = "CNY";

        tmpProductInfo.tax = "0.00";
        tmpProductInfo.taxIncluded = "N";

        OrderUtil orderUtil = OrderUtil.getInstance(mContext);
        Order order = orderUtil.getOrder(orderId);
        // With no stored order, productInfo, serviceStoreInfo, signatureInfo and userInfo are
        // never assigned. realRequestPayment's serviceStoreInfo null check then stops the billing
        // call if the library leaves that field null.
        if (order == null) {
            LogUtil.d("order == null");
        } else {
            try {
                // The total is exact decimal math: price "9.90" and quantity "3" give 29.70 (scale
                // 2 + 0). A null or non-numeric price or quantity makes the whole total "0".
                BigDecimal priceDecimal = new BigDecimal(order.getProduct().getPrice());
                BigDecimal quantityDecimal = new BigDecimal(orderQuantity);
                BigDecimal totalAmountDecimal = priceDecimal.multiply(quantityDecimal);
                totalPrice = totalAmountDecimal.toString();
            } catch (Exception ignored) {
                totalPrice = "0";
            }

            tmpProductInfo.totalAmount = totalPrice;

            // get DetailProductInfos
            DetailProductInfos[] tmpDetailProductInfosArray = {
                    new DetailProductInfos()
            };

            tmpDetailProductInfosArray[0].amount = totalPrice;
            tmpDetailProductInfosArray[0].optional1 = optional1;
            tmpDetailProductInfosArray[0].productID = order.getProductId();
            OrderProduct product = order.getProduct();
            CharSequence productName = product.getName();
            // In a China locale the zh-CN name is used when present. TextUtils.isEmpty also
            // catches a null localized name and falls back to the default name.
            if (ProductUtil.isChinaLocale() && product.getNameLang() != null) {
                productName = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = product.getName();
                }
            }

            tmpDetailProductInfosArray[0].productName = productName.toString();
            tmpDetailProductInfosArray[0].tax = "0";
            tmpProductInfo.detailProductInfos = tmpDetailProductInfosArray;
            paymentData.productInfo = tmpProductInfo;

            // get ServiceStoreInfo
            StringBuffer url = new StringBuffer();
            StringBuffer tmpURL = new StringBuffer();
            // The result-notification and order URLs are built from the current RoamingServerURL
            // base plus fixed paths.
            url.append(RoamingServerURL.getServerURLS()).append("gr-api/billing/paymentResult");
            tmpURL.append(RoamingServerURL.getServerURLS()).append("gr-api/billing/requestOrder");
            ServiceStoreInfo tmpServiceStoreInfo = new ServiceStoreInfo();
            // Country is fixed to CHN; the service and support-phone values come from the caller.
            tmpServiceStoreInfo.country = "CHN";
            tmpServiceStoreInfo.serviceURL = serviceURL;
            tmpServiceStoreInfo.telNoForCS = telNoForCS;

            // get BillingInterfaceURL
            BillingInterfaceURL tmpBillingInterfaceURL = new BillingInterfaceURL();
            tmpBillingInterfaceURL.addGiftCardnCouponURL = ADD_GIFT_CARDN_COUPON_URL;
            tmpBillingInterfaceURL.getGiftCardnCouponURL = GET_GIFT_CARDN_COUPON_URL;
            // Only the tax-info URL comes from the caller; the gift-card URLs are the class
            // constants.
            tmpBillingInterfaceURL.getTaxInfoURL = getTaxInfoURL;
            tmpBillingInterfaceURL.notiPaymentResultURL = url.toString();
            tmpBillingInterfaceURL.requestOrderURL = tmpURL.toString();
            tmpServiceStoreInfo.billingInterfaceURL = tmpBillingInterfaceURL;
            paymentData.serviceStoreInfo = tmpServiceStoreInfo;
            // get SignatureInfo
            SignatureInfo tmpSignatureInfo = new SignatureInfo();
            // The signatureInfo argument must be non-null whenever the order exists; otherwise
            // these calls throw out of requestPayment.
            tmpSignatureInfo.baseString = signatureInfo.getBaseString();
            tmpSignatureInfo.signature = signatureInfo.getSignature();
            tmpSignatureInfo.timeStamp = signatureInfo.getTimeStamp();
            paymentData.signatureInfo = tmpSignatureInfo;
            // get UserInfo
            UserInfo tmpUserInfo = new UserInfo();
            // The token and GUID come from ParameterGen, and the e-mail comes from the account
            // helper reached through OrderUtil.
            tmpUserInfo.accessToken = localParaGen.getAccessToken();
            tmpUserInfo.authAppID = APP_SERVICE_ID;
            tmpUserInfo.userEmail = orderUtil.getSamsungAccountHelper().
                    getSamsungAccountName(mContext);
            tmpUserInfo.userID = localParaGen.getAccountGUID();
            tmpUserInfo.userName = userName;
            paymentData.userInfo = tmpUserInfo;

            // the access token is masked so it never reaches the log
            LogUtil.d(//
                    "Call UP Client : " //
                            + "appServiceID:" + paymentData.appServiceID + "," //
                            + "storeRequestID:" + paymentData.storeRequestID + "," //
                            + "upServerURL:" + paymentData.billingServerInfo.upServerURL + "," //
                            + "deviceUID:" + paymentData.deviceInfo.deviceUID + "," //
                            + "displayType:" + paymentData.deviceInfo.displayType + ","//
                            + "language:" + paymentData.deviceInfo.language + "," //
                            + "mcc:" + paymentData.deviceInfo.mcc + "," //
                            + "mnc:" + paymentData.deviceInfo.mnc + "," //
                            + "confirmPasswordYN:" + paymentData.paymentInfo.confirmPasswordYN + "," //
                            + "exceptionPaymentMethods:" + paymentData.paymentInfo.exceptionPaymentMethods + "," //
                            + "freeTrialPeriod:" + paymentData.paymentInfo.freeTrialPeriod + "," //
                            + "freeTrialPeriodType:" + paymentData.paymentInfo.freeTrialPeriodType + "," //
                            + "giftCardnCouponYN:" + paymentData.paymentInfo.giftCardnCouponYN + ","//
                            + "paymentType:" + paymentData.paymentInfo.paymentType + ","//
                            + "subscriptionPeriod:" + paymentData.paymentInfo.subscriptionPeriod + ","//
                            + "subscriptionPeriodType:" + paymentData.paymentInfo.subscriptionPeriodType + ","//
                            + "subscriptionStartDate:" + paymentData.paymentInfo.subscriptionStartDate + "," //
                            + "currency:" + paymentData.productInfo.currency + ","//
                            + "tax:" + paymentData.productInfo.tax + ","//
                            + "taxIncluded:" + paymentData.productInfo.taxIncluded + ","//
                            + "totalAmount:" + paymentData.productInfo.totalAmount + ","//
                            + "optional1:" + paymentData.productInfo.detailProductInfos[0].optional1 + ","//
                            + "productID:" + paymentData.productInfo.detailProductInfos[0].productID + ","//
                            + "productName:" + paymentData.productInfo.detailProductInfos[0].productName + ","//
                            + "tax1:" + paymentData.productInfo.detailProductInfos[0].tax + ","//
                            + "country:" + paymentData.serviceStoreInfo.country + ","//
                            + "serviceURL:" + paymentData.serviceStoreInfo.serviceURL + ","//
                            + "telNoForCS:" + paymentData.serviceStoreInfo.telNoForCS + ","//
                            + "addGiftCardnCouponURL:"
                            + paymentData.serviceStoreInfo.billingInterfaceURL.addGiftCardnCouponURL
                            + ","
                            + "getGiftCardnCouponURL:"
                            + paymentData.serviceStoreInfo.billingInterfaceURL.getGiftCardnCouponURL
                            + ","
                            + "getTaxInfoURL:"
                            + paymentData.serviceStoreInfo.billingInterfaceURL.getTaxInfoURL
                            + ","
                            + "notiPaymentResultURL:"
                            + paymentData.serviceStoreInfo.billingInterfaceURL.notiPaymentResultURL
                            + ",requestOrderURL:"
                            + paymentData.serviceStoreInfo.billingInterfaceURL.requestOrderURL
                            + "," + "baseString:" + paymentData.signatureInfo.baseString + ","//
                            + "signature:" + paymentData.signatureInfo.signature + ","//
                            + "timeStamp:" + paymentData.signatureInfo.timeStamp + ","//
                            + "accessToken:" + (paymentData.userInfo.accessToken == null ? null : "***") + ","//
                            + "authAppID:" + paymentData.userInfo.authAppID + ","//
                            + "userEmail:" + paymentData.userInfo.userEmail + ","//
                            + "userID:" + paymentData.userInfo.userID + ","//
                            + "userName:" + paymentData.userInfo.userName);
        }
    }

}
