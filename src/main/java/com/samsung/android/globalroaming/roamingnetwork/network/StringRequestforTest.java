/*
 * GET request whose parse step decodes the raw body to text, using the charset named in
 * Content-Type. Its delivery step hands that text to a single listener on the main thread.
 */
package com.samsung.android.globalroaming.roamingnetwork.network;

import com.samsung.android.globalroaming.roamingnetwork.network.base.HttpHeaderParser;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkResponse;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;

import java.io.UnsupportedEncodingException;

/**
 * GETs a URL and delivers the body as text.
 */
public class StringRequestforTest extends NetworkRequest<String> {
    private final Response.Listener<String> mListener;

    public StringRequestforTest(String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs on a worker thread. The cache entry only records the body and headers the text
            // came from.
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know, such as a misspelled one in the header,
            // becomes a ParseError sent to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
