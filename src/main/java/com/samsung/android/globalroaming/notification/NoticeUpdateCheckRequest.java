/*
 * Asks a notice endpoint over HTTPS, on a background thread, for an update summary and passes the
 * parsed NoticeUpdateCheckData to a listener. Creating the object starts the request: DoAsyncTask
 * downloads the body, and onPostExecute on the main thread parses it with Gson or calls
 * updateCheckError on any failure.
 */
package com.samsung.android.globalroaming.notification;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NoticeUpdateCheckRequest {

    public interface NoticeUpdateCheckRequestListener {
        void updateCheckListener(NoticeUpdateCheckData data);
        void updateCheckError();
    }

    /**
     * A malformed URL is only printed, so no callback follows; the URL must be https because the
     * connection is cast to HttpsURLConnection.
     */
    public NoticeUpdateCheckRequest(String url, NoticeUpdateCheckRequestListener updateCheckListener) {
        DoAsyncTask async = new DoAsyncTask(updateCheckListener);
        try {
            async.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private static class DoAsyncTask extends AsyncTask<URL, Integer, String> {
        private NoticeUpdateCheckRequestListener mUpdateCheck;

        public DoAsyncTask(NoticeUpdateCheckRequestListener updateCheckListener) {
            mUpdateCheck = updateCheckListener;
        }

        @Override
        protected String doInBackground(URL... params) {
            // Empty for non-200 replies and null after an IOException; onPostExecute treats both
            // as errors.
            String result = "";
            InputStream is = null;
            StringBuffer NoticeBuffer = null;
            HttpsURLConnection mConnection = null;

            try {
                NoticeBuffer = new StringBuffer();

                mConnection = (HttpsURLConnection)params[0].openConnection();
                mConnection.setConnectTimeout(20000);
                mConnection.setReadTimeout(20000);
                mConnection.setRequestMethod("GET");
                NotificationBoardUtil.setNotirequestHeader(mConnection);
                mConnection.connect();

                if (mConnection.getResponseCode() == 200) {
                    is = mConnection.getInputStream();
                    int length = 0;
                    // Raw bytes are collected in reads of up to 1024 bytes and decoded as UTF-8
                    // only once at the end, so a multi-byte character split across two reads still
                    // decodes whole.
                    byte[] mResultByte = new byte[1024];
                    ByteArrayOutputStream mResultStream = new ByteArrayOutputStream();
                    while (true) {
                        length = is.read(mResultByte);
                        if (length == -1) {
                            break;
                        }
                        mResultStream.write(mResultByte, 0, length);
                    }
                    NoticeBuffer.append(mResultStream.toString("UTF-8"));

                    result = NoticeBuffer.toString();
                }

                if (is != null) {
                    is.close();
                }

                mConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
                // Closes the stream before disconnecting, the same order as the success path.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null || result.equals("")) {
                mUpdateCheck.updateCheckError();
            } else {
                NoticeUpdateCheckData data;
                try {
                    // Gson maps the JSON keys count and lastUpdatedTime onto the fields of the
                    // same names.
                    data = new Gson().fromJson(result, NoticeUpdateCheckData.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    mUpdateCheck.updateCheckError();
                    return;
                }
                mUpdateCheck.updateCheckListener(data);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /* Incoming Json Sample data  Main */
    public static class NoticeUpdateCheckData {

        /**
         * lastUpdatedTime is a boxed Long, so it stays null when the JSON omits it, while count
         * stays 0.
         */
        public int count;
        public Long lastUpdatedTime;

        public NoticeUpdateCheckData(){
        }
    }
}
