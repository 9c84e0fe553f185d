package com.samsung.android.globalroaming.roamingnetwork.network.base;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request and the parsing of its answer. method is 0 for GET, 1 for POST; a GET never
 * sends a body.
 */
public abstract class NetworkRequest<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private volatile boolean mCanceled;

    public NetworkRequest(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** A cancelled request delivers nothing. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Header entries with a null value are not sent. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Called on a worker thread for a 2xx answer. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Called on a worker thread for a non-2xx answer or when no answer came. */
    protected NetworkError parseNetworkError(NetworkError error) {
        return error;
    }

    /** Called on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread. */
    public void deliverError(NetworkError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
