/*
 * Downloads a notice list over HTTPS on a background thread and passes it, parsed from JSON, to a
 * listener. Constructing the object starts DoAsyncTask at once: doInBackground returns the body,
 * and onPostExecute, on the main thread, either parses it into NoticeListData for
 * noticeListRequestListener or calls noticeListRequestError. NoticeListData is also its own
 * comparator for ordering announces newest first.
 */
package com.samsung.android.globalroaming.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.Announce;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class NoticeListRequest {

    /**
     * Each request that reaches onPostExecute calls exactly one of these; a malformed URL calls
     * neither.
     */
    public interface NoticeListRequestListener {
        void noticeListRequestListener(NoticeListData noticeListData);
        void noticeListRequestError();
    }

    /**
     * Starts the download immediately; a malformed URL is only printed. The URL must be https,
     * because doInBackground casts the connection to HttpsURLConnection.
     */
    public NoticeListRequest(String url, NoticeListRequestListener noticelistListener) {
        DoAsyncTask async = new DoAsyncTask(noticelistListener);
        try {
            async.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public NoticeListRequest(String url, NoticeListRequestListener noticelistListener, Context context) {
        DoAsyncTask async = new DoAsyncTask(noticelistListener, context);
        try {
            async.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground returns the body, an empty string for a non-200 status or null after an
     * IOException; onPostExecute treats both as errors.
     */
    private static class DoAsyncTask extends AsyncTask<URL, Integer, String> {
        private NoticeListRequestListener mNoticelistListener;
        private Context context;

        public DoAsyncTask(NoticeListRequestListener noticelistlistener) {
            mNoticelistListener = noticelistlistener;
        }

        public DoAsyncTask(NoticeListRequestListener noticelistlistener, Context context) {
            mNoticelistListener = noticelistlistener;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(URL... params) {
            String result = "";
            InputStream is = null;
            StringBuffer NoticeBuffer = null;
            HttpsURLConnection mConnection = null;

            try {
                NoticeBuffer = new StringBuffer();

                mConnection = (HttpsURLConnection)params[0].openConnection();
                // Connect and read each time out after 20000 ms, and a timeout surfaces as an
                // IOException.
                mConnection.setConnectTimeout(20000);
                mConnection.setReadTimeout(20000);
                mConnection.setRequestMethod("GET");
                // Headers come from NotificationBoardUtil, as in the other notice requests.
                NotificationBoardUtil.setNotirequestHeader(mConnection);
                mConnection.connect();

                if (mConnection.getResponseCode() == 200) {
                    is = mConnection.getInputStream();
                    // Decodes as UTF-8 and reads up to 1024 chars per pass until read returns -1,
                    // so a 2500-char body takes at least three passes, for example 1024, 1024 and
                    // 452.
                    InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                    int length = 0;
                    char[] mResultByte = new char[1024];
                    while (true) {
                        length = reader.read(mResultByte);
                        if (length == -1) {
                            break;
                        }
                        NoticeBuffer.append(mResultByte, 0, length);
                    }

                    result = NoticeBuffer.toString();
                }

                if (is != null) {
                    is.close();
                }

                mConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
                if (mConnection != null) {
                    mConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null || result.equals("")) {
                mNoticelistListener.noticeListRequestError();
            } else {
                NoticeListData data;
                try {
                    // Gson fills announces and metadata by field name; a JsonParseException calls
                    // the error method and returns before the success callback.
                    data = new Gson().fromJson(result, NoticeListData.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    mNoticelistListener.noticeListRequestError();
                    return;
                }
                mNoticelistListener.noticeListRequestListener(data);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /* Incoming Json Sample data  Main */
    public static class NoticeListData implements Comparator<Announce>{
        public static class notice {
            String id;
            String title;
            String type;
            String postedDate;
            String status;
            String link;
        }

        public static class metadata {
            public int total;
            public int page;
            public int rpp;
        }

        /**
         * Starts as an empty list, so sortDataAsPublishTime works on a fresh instance; Gson
         * replaces it when the JSON has an announces key.
         */
        public List<Announce> announces = new ArrayList<>();
        public metadata metadata;
        /**
         * Written by setMetaData and read by getTotal and getPage; kept apart from the metadata
         * object that Gson fills.
         */
        private int mTotal;
        private int mPage;
        private int mRpp;

        public NoticeListData(){
        }

        public void setMetaData(int total, int page, int rpp) {
            this.mTotal = total;
            this.mPage = page;
            this.mRpp = rpp;
        }
        public int getTotal() {
            return mTotal;
        }
        public int getPage() {
            return mPage;
        }

        /**
         * Sorts announces in place with this object as comparator, newest publish time first.
         */
        public void sortDataAsPublishTime(){
            if (!announces.isEmpty()) {
                Collections.sort(announces, this);
            }
        }

        @Override
        public int compare(Announce o1, Announce o2) {
            // Stays 0 if either publish time fails to parse, so such a pair counts as equal and
            // the stable sort keeps their input order.
            int result = 0;
            // Publish times must match this pattern and are read in the default time zone.
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Long date1, date2;
            try {
                date1 = sFormat.parse(o1.getPublishTime()).getTime();
                date2 = sFormat.parse(o2.getPublishTime()).getTime();
                // Arguments are swapped to sort descending: if o1 is one second later than o2,
                // date1 exceeds date2 by 1000, Long.compare(date2, date1) returns -1, and o1 sorts
                // first.
                result = Long.compare(date2, date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
