/*
 * Keeps the launcher badge count of this app in step with the app's new-version state and, through
 * getAnnounceFromServer, with new announcements. onCreate schedules a daily repeating
 * SROAMING_CHECK_NEW broadcast and registers a connectivity receiver. Whenever the network is
 * connected and the key_start_data_flow_never_pop preference is true, both that receiver and
 * onStartCommand ask UpgradeManager for an update check, with UpdateHandler taking the reply, and
 * record the result in the CHECK_NEW preference. UpdateHandler sets UpgradeManager.bHasNewVersion
 * from the message code and refreshes the badge.
 */
package com.samsung.android.globalroaming.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.globalroaming.notification.NoticeListRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAnnounce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckNewService extends Service {
    private static final String TAG = "CheckNewService";
    /**
     * One day in milliseconds, 86,400,000, used as the alarm's repeat interval.
     */
    private static int TIME_INTERVAL = 1000 * 60 * 60 * 24;
    public static final String INTENT_ACTION_CHECK_NEW = "SROAMING_CHECK_NEW";
    private static final String CHECK_NEW = "CHECK_NEW";
    /**
     * The status is stored as one of these strings rather than a boolean; getSavedCheckNewStatus
     * treats anything other than TRUE as false.
     */
    private static final String STATIS_ON = "TRUE";
    private static final String STATIS_OFF = "FALSE";
    private AlarmManager alarmManager = null;
    private Handler mHandler = null;
    private NetworkUtil networkUtil = null;
    private BroadcastReceiver mNWStateReceiver = null;
    /**
     * Replaced with a fresh instance on each announcement request and filled in by that request's
     * response listener.
     */
    private NoticeListRequest.NoticeListData mNoticeData = null;

    private final IBinder mBinder = new CheckNewBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * getService is package-private, so only classes in this package can reach the service through
     * a bound binder.
     */
    public class CheckNewBinder extends Binder {
        CheckNewService getService() {
            return CheckNewService.this;
        }
    }

    @Override
    public void onCreate() {
        // The alarm broadcasts this action; nothing in this class registers a receiver for it.
        Intent intent = new Intent(INTENT_ACTION_CHECK_NEW);
        // Request code 0 with no flags, so repeated onCreate calls get an equal PendingIntent, and
        // setRepeating then replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CheckNewService.this, 0,
                intent, 0);

        mHandler = new UpdateHandler();

        networkUtil = new NetworkUtil(CheckNewService.this);

        // alarmManager is null on every fresh instance, so the alarm is set each time the service
        // is created; it first fires now, and the RTC type does not wake the device.
        if (alarmManager == null) {
            LogUtil.d(TAG, "AlarmManager setRepeating");
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), TIME_INTERVAL, pendingIntent);
        }

        mNWStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only when connected and when the preference is set; a disconnect broadcast
                // leaves the saved status unchanged.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                        && networkUtil.checkConnectivity()) {
                    if (PreferencesUtils.getPersistBoolean(context,
                            "key_start_data_flow_never_pop", false)) {
                        LogUtil.d(TAG, "Network is available, start to check");
                        if (mHandler != null) {
                            UpgradeManager.updateCheck(
                                    getApplicationContext(), mHandler, false);
                        }

                        saveCheckNewStatus(getApplicationContext(), true);
                    }
                }
            }
        };

        IntentFilter mNwStateFilter = new IntentFilter();
        mNwStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNWStateReceiver, mNwStateFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "CheckNewService start");
        try {
            // Any exception during the check is caught and recorded as an unchecked status.
            if (networkUtil.checkConnectivity() &&
                    PreferencesUtils.getPersistBoolean(this, "key_start_data_flow_never_pop", false)) {
                LogUtil.d(TAG, "Network is connected, start to check");
                if (mHandler != null) {
                    UpgradeManager.updateCheck(getApplicationContext(),
                            mHandler, false);
                }
                saveCheckNewStatus(getApplicationContext(), true);
            } else {
                saveCheckNewStatus(getApplicationContext(), false);
            }
        } catch (Exception e) {
            saveCheckNewStatus(getApplicationContext(), false);
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");

        if (mHandler != null) {
            // Drops update replies still queued on the handler.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mNWStateReceiver != null) {
            unregisterReceiver(mNWStateReceiver);
        }
    }

    public class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 set bHasNewVersion, and every other code clears it.
            switch (msg.what) {
                case 1:
                case 2:
                    UpgradeManager.bHasNewVersion = true;
                    break;
                default:
                    UpgradeManager.bHasNewVersion = false;
                    break;
            }
            // Passed false for announcements, so the badge set here is 1 or 0, reflecting only the
            // version flag.
            setNewMessagesIcon(getApplicationContext(), false);
        }
    }

    /**
     * Builds an announcement-list request for this device model through the request generator and
     * queues it; both the response and the error listener end by refreshing the badge.
     */
    private void getAnnounceFromServer(Context context) {
        mNoticeData = new NoticeListRequest.NoticeListData();
        mNoticeData.setMetaData(0, 0, 0);

        ParameterGen mParam = ParameterGen.getParameterGen(context);
        XXXRequestGenerator RequestGenerator = XXXRequestGenerator
                .getRequestGenerator(mParam);

        // make request
        SupportParameterGen mRetrieveAllAnnonceParameterGen = new SupportParameterGen(
                Build.MODEL);
        GsonRequestfor263<retrieveAllAnnounce> announcementRequest = RequestGenerator
                .makeRetrieveAllAnnounceRequest(
                        new Response.Listener<retrieveAllAnnounce>() {
                            @Override
                            public void onResponse(retrieveAllAnnounce response) {
                                LogUtil.d(TAG,"checkNewAnnounceFromServer onResponse" + response.toString());
                                mNoticeData.announces.addAll(response.getAnnounceList());
                                // After sorting by publish time, the first entry is the one
                                // compared against the stored date.
                                mNoticeData.sortDataAsPublishTime();

                                if (mNoticeData.announces.isEmpty()) {
                                    setNewMessagesIcon(getApplicationContext(), false);
                                } else {
                                    try {
                                        // Publish times are parsed with this pattern in the
                                        // default time zone, and the stored oldData string must
                                        // match the same pattern.
                                        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date newDate = new Date();
                                        newDate = sFormat.parse(mNoticeData.announces.get(0).getPublishTime());

                                        SharedPreferences preference = getApplicationContext().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                                        // With no oldData stored under Announcement, any
                                        // announcement counts as new.
                                        String date = preference.getString("oldData", null);

                                        if (date != null) {
                                            Date oldDate = new Date();
                                            oldDate = sFormat.parse(date);
                                            // Only a strictly later publish time counts, so an
                                            // equal time shows no new announcement.
                                            setNewMessagesIcon(getApplicationContext(), newDate.after(oldDate));
                                        } else {
                                            setNewMessagesIcon(getApplicationContext(), true);
                                        }
                                    } catch (ParseException e) {
                                        // A date that fails to parse counts as no new
                                        // announcement.
                                        setNewMessagesIcon(getApplicationContext(), false);
                                        e.printStackTrace();
                                    }
                                }

                                LogUtil.d(TAG,
                                        "checkNewAnnounceFromServer new data has "
                                        + mNoticeData.announces
                                                .size());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(NetworkError error) {
                                // A network error clears the announcement part of the badge, while
                                // the version part still follows bHasNewVersion.
                                setNewMessagesIcon(getApplicationContext(), false);
                                LogUtil.d(TAG,
                                        "checkNewAnnounceFromServer Error occurred");
                            }
                        }, mRetrieveAllAnnonceParameterGen);
        // The request runs asynchronously, so mNoticeData is filled only later, inside the
        // listener.
        NetworkRequestManager.getNetworkManager(context).getRequestQueue()
                .add(announcementRequest);
    }

    /**
     * Static, so it reads only the shared UpgradeManager.bHasNewVersion flag and its argument to
     * build the count.
     */
    private static void setNewMessagesIcon(Context context, boolean bNewAnnounce) {
        try {
            Intent intent = new Intent();
            int count = 0;
            intent.setAction("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", "com.samsung.android.globalroaming");
            intent.putExtra("badge_count_class_name", StartingActivity.class.getName());

            // For example, a new announcement together with a new version gives 2, exactly one of
            // them gives 1, and neither gives 0, which the broadcast then sends as the badge
            // count.
            if (bNewAnnounce && UpgradeManager.bHasNewVersion) {
                count = 2;
            } else if (bNewAnnounce || UpgradeManager.bHasNewVersion) {
                count = 1;
            }

            intent.putExtra("badge_count", count);  // count value update
            context.sendBroadcast(intent);
            LogUtil.d(TAG,"setNewMessagesIcon count" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCheckNewStatus(Context context, boolean bChecked) {
        // The preference file and its key are both named CHECK_NEW; apply updates the in-memory
        // preferences at once and writes them to disk in the background.
        SharedPreferences preference = context.getSharedPreferences(CHECK_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        if (bChecked) {
            editor.putString(CHECK_NEW, STATIS_ON);
        } else {
            editor.putString(CHECK_NEW, STATIS_OFF);
        }
        editor.apply();
    }

    public static boolean getSavedCheckNewStatus(Context context) {
        // A null context gives false, the same result as an unset status, because the default
        // value is FALSE.
        if (context != null) {
            SharedPreferences preference = context.getSharedPreferences(CHECK_NEW, Context.MODE_PRIVATE);
            String status = preference.getString(CHECK_NEW, STATIS_OFF);
            return status.equals(STATIS_ON);
        }

        return false;
    }
}
