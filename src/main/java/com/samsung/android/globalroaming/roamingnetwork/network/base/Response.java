package com.samsung.android.globalroaming.roamingnetwork.network.base;

/**
 * Holds either a result with its cache entry or an error, never both. A success may still carry a
 * null result.
 */
public class Response<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        /**
         * Callback method that an error has occurred.
         */
        public void onErrorResponse(NetworkError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(NetworkError error) {
        return new Response<T>(error);
    }


    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final NetworkError error;

    /** True if this is an intermediate response. */
    public boolean intermediate = false;


    /**
     * Decided by the error alone, so a response built by error(null) also reports success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The error is set to null here so that isSuccess holds for every response built by success.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(NetworkError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
