/*
 * Builds typed HTTP request objects for a roaming-service backend, covering product and country
 * catalogues, orders and payments, activation, sign-in, terms, advertisements and announcements.
 * Each make method pairs one RequestComposer class with a caller-supplied parameter object and the
 * shared ParameterGen held by the single instance. It then reads the composer's URL, header and
 * body into a GsonRequestfor263, which decodes the reply into a given ResponseStruct class and
 * reports to the given listeners. The generator only builds requests; it never sends them. Callers
 * get the instance through getRequestGenerator, and releaseXXXRequestGenerator clears it so that
 * the next call can bind a different ParameterGen.
 */
package com.samsung.android.globalroaming.roamingnetwork.network;

import android.content.Context;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Account.getTermsRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Account.signInRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Network.initActivationRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Network.setActivationRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.cancelOrderRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getImsiProfileNonceRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getImsiProfileRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getOrderListRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getPaymentStatusRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getRandomRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.getRemainRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.initPaymentRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.preOrderNonceRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.preOrderRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.refundOrderRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order.renewOrderRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product.CheckAvailableRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product.RetrieveAllCountriesRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product.RetrieveAllProductsRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support.RetrieveAllAdvertisementRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support.RetrieveAllAnnouncementRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support.RetrieveScreenAdvertisementRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account.getTerms;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account.signIn;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.initActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.setActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.cancelOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getImsiProfile;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getImsiProfileNonce;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getPaymentStatus;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRandom;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRemain;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.preOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.preOrderNonce;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.refundOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.renewOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.CheckAvailable;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.RetriveAllCountries;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.RetriveAllProducts;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.RetrieveScreenAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAnnounce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.getTermsParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.signInParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Network.initAndSetActivationParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getImsiProfileNonceParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getImsiProfileParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderListOnlyParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getRandomParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.preOrderNonceParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.preOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.refundOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.renewOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.CheckAvailableParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.retrieveAllParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;

/**
 * Lazily created process-wide singleton. Each make method reads mParam and otherwise keeps no
 * state between calls, so one instance can serve every kind of request.
 */
public class XXXRequestGenerator {
    /**
     * Read and written only under the class monitor: getRequestGenerator is static synchronized,
     * and releaseXXXRequestGenerator locks XXXRequestGenerator.class before it writes this field.
     */
    private static XXXRequestGenerator sInstance;
    private final String TAG = "XXXRequestGenerator";
    /**
     * Shared parameters passed to every composer alongside the per-call parameter object. The
     * constructor sets it and nothing reassigns it, so it keeps the value given when this instance
     * was created.
     */
    private ParameterGen mParam;

    /**
     * Private, so getRequestGenerator is the only way to obtain an instance.
     */
    private XXXRequestGenerator(ParameterGen Param) {

        this.mParam = Param;
    }

    /**
     * Returns the single instance and creates it on first use. The argument only matters on that
     * first call. For example, getRequestGenerator(a) followed by getRequestGenerator(b) returns
     * an instance still holding a, because the second call finds sInstance set and skips
     * construction. To bind b instead, call releaseXXXRequestGenerator first.
     */
    public static synchronized XXXRequestGenerator getRequestGenerator(ParameterGen Param) {
        // This null check and the assignment below run under the class lock, so two threads racing
        // here still produce only one instance.
        if(sInstance == null ) {
            sInstance = new XXXRequestGenerator(Param);
        }
        return sInstance;
    }

    /**
     * Clears the static reference so the next getRequestGenerator call builds a fresh instance
     * with whatever ParameterGen it is given. References that callers already hold stay usable and
     * keep their old mParam, because the instance itself is not changed.
     */
    public synchronized void releaseXXXRequestGenerator() {
        // This monitor is the one static synchronized getRequestGenerator uses. The method-level
        // synchronized only locks this instance, which alone would not stop getRequestGenerator
        // from running at the same time.
        synchronized (XXXRequestGenerator.class) {
            if(sInstance != null ) {
                sInstance = null;
            }
        }
        // Written to standard output after the lock is released; TAG is not used here.
        System.out.println( "releaseXXXRequestGenerator" );
    }
    // Request method codes: 0 = GET, 1 = POST
    public GsonRequestfor263<RetriveAllProducts> makeRetrieveAllProductsRequest( Response.Listener<RetriveAllProducts> Listener , Response.ErrorListener errorListener, retrieveAllParameterGen uiparam  ) {

        // A new composer is created on each call, so no composed URL, header or body carries over
        // from one request to the next.
        RetrieveAllProductsRequest requestComposer = new RetrieveAllProductsRequest( mParam , uiparam ) ;
        // The arguments are, in order: method code, URL, header and body taken from the composer,
        // then the response class and the two listeners. The class literal tells the request which
        // ResponseStruct type to decode into. The listener gets that decoded object, and
        // errorListener gets any failure.
        GsonRequestfor263<RetriveAllProducts> jsonObjectRequest = new GsonRequestfor263<RetriveAllProducts>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , RetriveAllProducts.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * Follows the products request step by step. It takes the same retrieveAllParameterGen type,
     * so one parameter object can feed both, but it uses the countries composer and response
     * class.
     */
    public GsonRequestfor263<RetriveAllCountries> makeRetrieveAllCountriesRequest( Response.Listener<RetriveAllCountries> Listener , Response.ErrorListener errorListener, retrieveAllParameterGen uiparam  ) {

        RetrieveAllCountriesRequest requestComposer = new RetrieveAllCountriesRequest( mParam , uiparam ) ;
        GsonRequestfor263<RetriveAllCountries> jsonObjectRequest = new GsonRequestfor263<RetriveAllCountries>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , RetriveAllCountries.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * GET for the order list. It takes getOrderListOnlyParameterGen, whereas the remain,
     * payment-status, init-payment and cancel requests all share
     * getOrderList_getRemain_cancelOrderParameterGen.
     */
    public GsonRequestfor263<getOrderList> makeGetOrderListRequest( Response.Listener<getOrderList> Listener , Response.ErrorListener errorListener, getOrderListOnlyParameterGen uiparam  ) {

        getOrderListRequest requestComposer = new getOrderListRequest( mParam , uiparam ) ;
        GsonRequestfor263<getOrderList> jsonObjectRequest = new GsonRequestfor263<getOrderList>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getOrderList.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * GET for remain data. It uses the shared order parameter type, so an object built for payment
     * status, init payment or cancel can be passed here unchanged.
     */
    public GsonRequestfor263<getRemain> makeGetRemainRequest( Response.Listener<getRemain> Listener , Response.ErrorListener errorListener, getOrderList_getRemain_cancelOrderParameterGen uiparam  ) {

        getRemainRequest requestComposer = new getRemainRequest( mParam , uiparam ) ;
        GsonRequestfor263<getRemain> jsonObjectRequest = new GsonRequestfor263<getRemain>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getRemain.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * GET for payment status. It uses the same parameter type as the remain, init-payment and
     * cancel requests; only the composer and response class differ.
     */
    public GsonRequestfor263<getPaymentStatus> makeGetPaymentStatusRequest( Response.Listener<getPaymentStatus> Listener , Response.ErrorListener errorListener, getOrderList_getRemain_cancelOrderParameterGen uiparam  ) {

        getPaymentStatusRequest requestComposer = new getPaymentStatusRequest( mParam , uiparam ) ;
        GsonRequestfor263<getPaymentStatus> jsonObjectRequest = new GsonRequestfor263<getPaymentStatus>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getPaymentStatus.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * POST (code 1). setActivation and initActivation both take initAndSetActivationParameterGen,
     * so one parameter object can serve both calls.
     */
    public GsonRequestfor263<setActivation> makeSetActivationRequest( Response.Listener<setActivation> Listener , Response.ErrorListener errorListener, initAndSetActivationParameterGen uiparam  ) {

        setActivationRequest requestComposer = new setActivationRequest( mParam , uiparam ) ;
        GsonRequestfor263<setActivation> jsonObjectRequest = new GsonRequestfor263<setActivation>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , setActivation.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * POST for sign-in. The signInRequest composer decides what goes in the header and body; this
     * method passes its output through unchanged.
     */
    public GsonRequestfor263<signIn> makeSignInRequest( Response.Listener<signIn> Listener , Response.ErrorListener errorListener, signInParameterGen uiparam  ) {

        signInRequest requestComposer = new signInRequest( mParam , uiparam ) ;
        GsonRequestfor263<signIn> jsonObjectRequest = new GsonRequestfor263<signIn>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , signIn.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * POST that uses the initActivation composer and response. Its parameter type is the same one
     * makeSetActivationRequest accepts.
     */
    public GsonRequestfor263<initActivation> makeInitActivationRequest( Response.Listener<initActivation> Listener , Response.ErrorListener errorListener, initAndSetActivationParameterGen uiparam  ) {
        initActivationRequest requestComposer = new initActivationRequest( mParam , uiparam ) ;
        GsonRequestfor263<initActivation> jsonObjectRequest = new GsonRequestfor263<initActivation>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , initActivation.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST built from the shared order parameter type, decoded into initPayment.
     */
    public GsonRequestfor263<initPayment> makeInitPaymentRequest( Response.Listener<initPayment> Listener , Response.ErrorListener errorListener, getOrderList_getRemain_cancelOrderParameterGen uiparam  ) {
        initPaymentRequest requestComposer = new initPaymentRequest( mParam , uiparam ) ;
        GsonRequestfor263<initPayment> jsonObjectRequest = new GsonRequestfor263<initPayment>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , initPayment.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST for cancelOrder. Because it has the same parameter type as the order queries above, an
     * object prepared for getRemain can be passed here.
     */
    public GsonRequestfor263<cancelOrder> makeCancelOrderRequest( Response.Listener<cancelOrder> Listener , Response.ErrorListener errorListener, getOrderList_getRemain_cancelOrderParameterGen uiparam  ) {
        cancelOrderRequest requestComposer = new cancelOrderRequest( mParam , uiparam ) ;
        GsonRequestfor263<cancelOrder> jsonObjectRequest = new GsonRequestfor263<cancelOrder>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , cancelOrder.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST for refundOrder, with its own refundOrderParameterGen rather than the shared order
     * parameter type.
     */
    public GsonRequestfor263<refundOrder> makeRefundOrderRequest( Response.Listener<refundOrder> Listener , Response.ErrorListener errorListener, refundOrderParameterGen uiparam  ) {
        refundOrderRequest requestComposer = new refundOrderRequest( mParam , uiparam ) ;
        GsonRequestfor263<refundOrder> jsonObjectRequest = new GsonRequestfor263<refundOrder>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , refundOrder.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST for renewOrder, with its own renewOrderParameterGen.
     */
    public GsonRequestfor263<renewOrder> makeRenewOrderRequest( Response.Listener<renewOrder> Listener , Response.ErrorListener errorListener, renewOrderParameterGen uiparam  ) {
        renewOrderRequest requestComposer = new renewOrderRequest( mParam , uiparam ) ;
        GsonRequestfor263<renewOrder> jsonObjectRequest = new GsonRequestfor263<renewOrder>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , renewOrder.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET for getImsiProfile. The nonce request below uses a separate parameter type and response
     * class, so the two cannot share a parameter object.
     */
    public GsonRequestfor263<getImsiProfile> makeGetImsiProfileRequest( Response.Listener<getImsiProfile> Listener , Response.ErrorListener errorListener, getImsiProfileParameterGen uiparam  ) {
        getImsiProfileRequest requestComposer = new getImsiProfileRequest( mParam , uiparam ) ;
        GsonRequestfor263<getImsiProfile> jsonObjectRequest = new GsonRequestfor263<getImsiProfile>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getImsiProfile.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET for getImsiProfileNonce, built from getImsiProfileNonceParameterGen.
     */
    public GsonRequestfor263<getImsiProfileNonce> makeGetImsiProfileNonceRequest( Response.Listener<getImsiProfileNonce> Listener , Response.ErrorListener errorListener, getImsiProfileNonceParameterGen uiparam  ) {
        getImsiProfileNonceRequest requestComposer = new getImsiProfileNonceRequest( mParam , uiparam);
        GsonRequestfor263<getImsiProfileNonce> jsonObjectRequest = new GsonRequestfor263<getImsiProfileNonce>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getImsiProfileNonce.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST that uses the preOrder composer and response class with preOrderParameterGen.
     */
    public GsonRequestfor263<preOrder> makePerOrderRequest( Response.Listener<preOrder> Listener , Response.ErrorListener errorListener, preOrderParameterGen uiparam  ) {
        preOrderRequest requestComposer = new preOrderRequest( mParam , uiparam);
        GsonRequestfor263<preOrder> jsonObjectRequest = new GsonRequestfor263<preOrder>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , preOrder.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * POST that uses the preOrderNonce composer and response class with preOrderNonceParameterGen.
     */
    public GsonRequestfor263<preOrderNonce> makePerOrderNonceRequest( Response.Listener<preOrderNonce> Listener , Response.ErrorListener errorListener, preOrderNonceParameterGen uiparam  ) {
        preOrderNonceRequest requestComposer = new preOrderNonceRequest( mParam , uiparam);
        GsonRequestfor263<preOrderNonce> jsonObjectRequest = new GsonRequestfor263<preOrderNonce>( 1,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , preOrderNonce.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET for getRandom, built from getRandomParameterGen.
     */
    public GsonRequestfor263<getRandom> makeGetRandomRequest( Response.Listener<getRandom> Listener , Response.ErrorListener errorListener, getRandomParameterGen uiparam  ) {
        getRandomRequest requestComposer = new getRandomRequest( mParam , uiparam );
        GsonRequestfor263<getRandom> jsonObjectRequest = new GsonRequestfor263<getRandom>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , getRandom.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET for all advertisements. The Context goes into the composer's constructor, which no other
     * composer here receives.
     */
    public GsonRequestfor263<retrieveAllAdvertise> makeRetrieveAllAdvertiseRequest( Response.Listener<retrieveAllAdvertise> Listener , Response.ErrorListener errorListener, SupportParameterGen uiparam, Context context  ) {
        RetrieveAllAdvertisementRequest requestComposer = new RetrieveAllAdvertisementRequest( mParam , uiparam,context ) ;
        GsonRequestfor263<retrieveAllAdvertise> jsonObjectRequest = new GsonRequestfor263<retrieveAllAdvertise>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , retrieveAllAdvertise.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * Takes the same arguments as the all-advertisement method, but the Context goes to composeURL
     * rather than to the composer's constructor.
     */
    public GsonRequestfor263<RetrieveScreenAdvertise> makeRetrieveScreenAdvertiseRequest( Response.Listener<RetrieveScreenAdvertise> Listener , Response.ErrorListener errorListener, SupportParameterGen uiparam, Context context  ) {
        RetrieveScreenAdvertisementRequest requestComposer = new RetrieveScreenAdvertisementRequest( mParam , uiparam ) ;
        // This is the only composeURL call in the file that receives an argument. The header and
        // body are composed without the Context.
        GsonRequestfor263<RetrieveScreenAdvertise> jsonObjectRequest = new GsonRequestfor263<RetrieveScreenAdvertise>( 0,
                requestComposer.composeURL(context), requestComposer.composeHeader(), requestComposer.composeBody(), RetrieveScreenAdvertise.class, Listener, errorListener);

        return jsonObjectRequest;
    }
    /**
     * GET for announcements. It shares SupportParameterGen with the advertisement methods but
     * takes no Context.
     */
    public GsonRequestfor263<retrieveAllAnnounce> makeRetrieveAllAnnounceRequest( Response.Listener<retrieveAllAnnounce> Listener , Response.ErrorListener errorListener, SupportParameterGen uiparam  ) {
        RetrieveAllAnnouncementRequest requestComposer = new RetrieveAllAnnouncementRequest( mParam , uiparam ) ;
        GsonRequestfor263<retrieveAllAnnounce> jsonObjectRequest = new GsonRequestfor263<retrieveAllAnnounce>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , retrieveAllAnnounce.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET that uses the CheckAvailable composer and response class with
     * CheckAvailableParameterGen.
     */
    public GsonRequestfor263<CheckAvailable> makeCheckAvailableRequest( Response.Listener<CheckAvailable> Listener , Response.ErrorListener errorListener, CheckAvailableParameterGen uiparam  ) {
        CheckAvailableRequest requestComposer = new CheckAvailableRequest( mParam , uiparam ) ;
        GsonRequestfor263<CheckAvailable> jsonObjectRequest = new GsonRequestfor263<CheckAvailable>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , requestComposer.composeBody() , CheckAvailable.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * GET for terms. Unlike every other make method here, it never calls composeBody on its
     * composer.
     */
    public GsonRequestfor263<getTerms> makeGetTermsRequest( Response.Listener<getTerms> Listener , Response.ErrorListener errorListener, getTermsParameterGen uiparam  ) {
        getTermsRequest requestComposer = new getTermsRequest( mParam , uiparam );
        // The body argument is an explicit null, cast to String so the argument has a definite
        // type when the constructor is chosen. The URL and header still come from the composer.
        GsonRequestfor263<getTerms> jsonObjectRequest = new GsonRequestfor263<getTerms>( 0,
                requestComposer.composeURL( ), requestComposer.composeHeader() , (String)null , getTerms.class, Listener, errorListener);
        return jsonObjectRequest;
    }
    /**
     * Builds a StringRequestforTest for a fixed address, without a composer or mParam. The reply
     * reaches the listener as an unparsed String instead of a decoded response object.
     */
    public StringRequestforTest makeTestRequest( Response.Listener<String> Listener , Response.ErrorListener errorListener  ) {
        StringRequestforTest StringObjectRequest = new StringRequestforTest(
                "http://m.bitauto.com/appapi/News/List.ashx/", Listener, errorListener);
        return StringObjectRequest;
    }
}
