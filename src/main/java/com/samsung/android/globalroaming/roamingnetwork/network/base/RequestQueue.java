/*
 * Runs requests on a four-thread daemon pool shared by every queue, and posts results back through
 * the main-thread Handler given at construction. add records the request in mCurrent and schedules
 * perform, which makes the blocking HTTP call and parses the answer off the main thread. The
 * posted step removes the request from mCurrent and delivers it unless it is cancelled by then. A
 * request cancelled mid-flight still finishes its network call, but delivers nothing.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.base;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests over HttpURLConnection on a small thread pool shared by all queues, and delivers
 * each result or error on the main thread. A 2xx answer goes to parseNetworkResponse, any other
 * answer (as a ServerError carrying it) or a failed connection goes to parseNetworkError. Nothing
 * is retried.
 */
public class RequestQueue {
    /**
     * Used for both the connect and the read timeout. If a wait runs past it, the exception ends
     * the request as a NetworkError.
     */
    private static final int TIMEOUT_MS = 20000;

    private static final ExecutorService sPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RequestQueue");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mMainHandler;
    /**
     * Needs to be a concurrent set: add runs on the caller's thread, removal runs on the main
     * thread, and cancelAll and stop iterate it.
     */
    private final Set<NetworkRequest<?>> mCurrent = ConcurrentHashMap.newKeySet();
    private volatile boolean mStopped;

    RequestQueue(Handler mainHandler) {
        mMainHandler = mainHandler;
    }

    public <T> NetworkRequest<T> add(final NetworkRequest<T> request) {
        // A stopped queue still schedules the request. perform skips the HTTP call because the
        // request is cancelled, and the posted step drops it after removing it from mCurrent.
        if (mStopped) {
            request.cancel();
        }
        mCurrent.add(request);
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /** Requests with this tag deliver nothing from now on. */
    public void cancelAll(Object tag) {
        for (NetworkRequest<?> request : mCurrent) {
            if (tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    /** Cancels every pending request; later ones are cancelled as they are added. */
    public void stop() {
        mStopped = true;
        for (NetworkRequest<?> request : mCurrent) {
            request.cancel();
        }
    }

    private <T> void perform(final NetworkRequest<T> request) {
        Response<T> response = null;
        NetworkError error = null;
        // A request cancelled before its turn makes no HTTP call. It still posts, so that it is
        // removed from mCurrent.
        if (!request.isCanceled()) {
            try {
                NetworkResponse answer = execute(request);
                if (answer.statusCode >= 200 && answer.statusCode < 300) {
                    response = request.parseNetworkResponse(answer);
                    // If the parsed response carries an error, that error takes the failure path
                    // below instead of delivering a result.
                    error = response.error;
                } else {
                    error = request.parseNetworkError(new ServerError(answer));
                }
            } catch (Exception e) {
                // Any exception, from I/O or thrown by the request's own parse code, is wrapped
                // and passed through parseNetworkError.
                error = request.parseNetworkError(new NetworkError(e));
            }
        }
        // Copied into finals for the posted Runnable; result is used only when failure is null.
        final Response<T> result = response;
        final NetworkError failure = error;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrent.remove(request);
                // Checked on the main thread, so a cancel made on the main thread before this runs
                // always suppresses delivery.
                if (request.isCanceled()) {
                    return;
                }
                if (failure == null) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(failure);
                }
            }
        });
    }

    private static NetworkResponse execute(NetworkRequest<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getMethod() == NetworkRequest.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // For 4xx and 5xx codes getInputStream throws, so those bodies are read from the error
            // stream. That stream can be null, for example when the answer has no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            // Case-insensitive, so a lookup of "Content-Type" matches however the server spelled
            // it. Only the first value of a repeated header is kept, and the status line, whose
            // key is null, is skipped.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }
}
