/*
 * Sends a GET to a notice view-count URL over HTTPS on a background thread and reports success or
 * failure to a listener. Constructing it starts DoAsyncTask, whose doInBackground returns the body
 * and whose onPostExecute, on the main thread, picks the callback.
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

public class NoticeViewCountRequest {
    /**
     * noticeViewCountError covers a non-200 status, an I/O failure, an empty body and JSON that
     * Gson rejects.
     */
    public interface NoticeViewCountRequestListener {
        void noticeViewCountListener(NoticeViewCountData viewcountData);
        void noticeViewCountError();
    }

    /**
     * Starts at once; a malformed URL is printed and produces no callback, and the URL must be
     * https for the HttpsURLConnection cast.
     */
    public NoticeViewCountRequest(String url, NoticeViewCountRequestListener viewcountListener) {
        DoAsyncTask async = new DoAsyncTask(viewcountListener);
        try {
            async.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares no fields, so Gson keeps none of the reply's content; a success callback only
     * signals that a 200 reply had a non-empty body that Gson accepted.
     */
    public static class NoticeViewCountData {
    }

    private static class DoAsyncTask extends AsyncTask<URL, Integer, String> {
        private NoticeViewCountRequestListener mViewCount;

        public DoAsyncTask(NoticeViewCountRequestListener viewcountListener) {
            mViewCount = viewcountListener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(URL... params) {
            // Starts empty so a non-200 status yields an empty string and an error callback.
            String result = "";
            InputStream is = null;
            StringBuffer NoticeBuffer = null;
            HttpsURLConnection mConnection = null;

            try {
                NoticeBuffer = new StringBuffer();

                mConnection = (HttpsURLConnection)params[0].openConnection();
                // 20000 ms for both connecting and reading; a timeout raises an IOException and
                // sets the result to null.
                mConnection.setConnectTimeout(20000);
                mConnection.setReadTimeout(20000);
                mConnection.setRequestMethod("GET");
                NotificationBoardUtil.setNotirequestHeader(mConnection);
                mConnection.connect();

                if (mConnection.getResponseCode() == 200) {
                    is = mConnection.getInputStream();
                    int length = 0;
                    // Reads up to 1024 bytes at a time into a ByteArrayOutputStream and decodes
                    // once as UTF-8; a 3000-byte body can take reads of 1024, 1024 and 952 before
                    // read returns -1.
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
                mViewCount.noticeViewCountError();
            } else {
                NoticeViewCountData data;
                try {
                    data = new Gson().fromJson(result, NoticeViewCountData.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    mViewCount.noticeViewCountError();
                    return;
                }
                mViewCount.noticeViewCountListener(data);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
