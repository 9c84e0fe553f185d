/*
 * Downloads an image on a background AsyncTask and reports the result to a listener on the UI
 * thread. The constructor parses the URL and starts the task at once; a malformed URL calls
 * onError synchronously instead. doInBackground only fetches https URLs and returns null for other
 * schemes, a non-200 response, undecodable data or an IOException. onPostExecute maps null to
 * onError and a bitmap to onSuccess.
 */
package com.samsung.android.globalroaming.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.samsung.android.globalroaming.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class NotificationImgRequest {

    /**
     * A static nested task, so it keeps no reference to the outer request object, only to the
     * listener.
     */
    private static class DoAsyncTask extends AsyncTask<URL, Integer, Bitmap> {

        private NotificationImgRequestListener mNotificationImgListener;

        public DoAsyncTask(NotificationImgRequestListener noticelistlistener) {
            super();

            mNotificationImgListener = noticelistlistener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Bitmap doInBackground(URL... params) {
            InputStream is = null;
            Bitmap bitmap = null;
            HttpsURLConnection conn = null;
            try {
                // Other schemes skip the fetch, leave bitmap null and end in onError.
                String scheme = params[0].getProtocol();
                if ("https".equals(scheme)) {
                    conn = (HttpsURLConnection) params[0].openConnection();
                    // Connect and read each time out after 20 seconds.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setRequestMethod("GET");
                    conn.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
                    conn.connect();

                    int response = conn.getResponseCode();
                    // Only a 200 response is decoded; decodeStream returns null for data it cannot
                    // decode, which also ends in onError.
                    if (response == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                    if (is != null) {
                        is.close();
                    }
                    // On the normal path the stream is closed and the connection released before
                    // returning.
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (is != null)
                        is.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // After an IOException the result is null, so onPostExecute reports onError
                // on the UI thread.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap data) {

            // Runs on the UI thread, so listener callbacks can touch views directly.
            if (data == null) {
                LogUtil.d("data is null");
                mNotificationImgListener.onError();
            } else {
                mNotificationImgListener.onSuccess(data);
            }
        }

    }

    public interface NotificationImgRequestListener {
        public void onError();

        public void onSuccess(Bitmap bitmap);
    }

    /**
     * Building the object starts the request; AsyncTask requires execute to be called from the UI
     * thread, and the listener must be non-null since both paths call it.
     */
    public NotificationImgRequest(String url,
            NotificationImgRequestListener noticelistListener) {
        DoAsyncTask getNoticeThread = new DoAsyncTask(noticelistListener);
        try {
            getNoticeThread.execute(new URL(url));
        } catch (MalformedURLException e) {
            // The error is reported on the caller's thread before the constructor returns, not
            // through onPostExecute.
            noticelistListener.onError();
            e.printStackTrace();
        }
    }
}
