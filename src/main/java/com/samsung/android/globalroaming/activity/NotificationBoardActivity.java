/*
 * Shows server announcements in an expandable list. onCreate builds the list and its footer, opens
 * a blocking progress dialog and calls loadAnnounceFromServer, which queues one asynchronous
 * request. On success the listener appends the announcements to mNoticeData and sorts them. It
 * saves the first publish time in the "Announcement" preferences, binds the adapter, dismisses the
 * dialog, clears MainActivity's announcement flag and rebroadcasts the launcher badge count. On
 * failure the list is hidden and a retry layout is shown; its button repeats the dialog-and-load
 * sequence. Expanding a group reports that announcement's publish time to BaiDuBigDataSurvey.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.notification.NoticeListRequest;
import com.samsung.android.globalroaming.notification.NotificationBoardListAdapter;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAnnounce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ServerError;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationBoardActivity extends Activity
        implements AbsListView.OnScrollListener {
    public ExpandableListView mExpandableListView;
    public View mEmptyView;

    /**
     * The footer holds a progress bar (mProgressFooter) and a text view (mProgressText) below the
     * list rows. The error listener hides both when some data already exists.
     */
    private View mFooterLayout;
    private View mProgressFooter;
    private View mProgressText;
    private int mPage = 0;

    /**
     * Set to true by requestNotice and reset to false by the error listener. onScroll tests it so
     * a load-more condition is not met while it is set.
     */
    private boolean mLockListView;
    private View mRetryButton;
    private View mRetryLayout;
    /**
     * Holds every announcement received so far. Each successful response is appended with addAll,
     * so results from a retry are added to what is already there.
     */
    private NoticeListRequest.NoticeListData mNoticeData;
    private NotificationBoardListAdapter mNotificationListAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Reused for each survey event. The "noticetime" entry is overwritten on every group
     * expansion.
     */
    private Map<String,String> mBaiDuMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list_expand);
        this.configureActionBar();

        // Inflated with the application context and no parent, so the footer gets no layout params
        // from a container until the list adds it.
        this.mFooterLayout = View.inflate(
            this.getApplicationContext(),
            R.layout.notice_footer_progress,
            null);
        this.mProgressFooter =
            this.mFooterLayout.findViewById(R.id.notice_progressBar);
        this.mProgressText =
            this.mFooterLayout.findViewById(R.id.notice_prog_text);


        mNotificationListAdapter = new NotificationBoardListAdapter(this);

        this.mExpandableListView =
            (ExpandableListView) this.findViewById(R.id.notice_expandablevListView);
        // The footer is added here, before setAdapter runs in the success listener. On older
        // platform versions, adding a footer after setting an adapter is not allowed.
        this.mExpandableListView.addFooterView(this.mFooterLayout);
        this.mExpandableListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.mExpandableListView.setDrawSelectorOnTop(true);
        this.mExpandableListView.setSelector(R.drawable.list_background_selector);
        this.mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.empty));
        this.mExpandableListView.setItemsCanFocus(true);
        this.mExpandableListView.setDivider(null);
        this.mNoticeData = new NoticeListRequest.NoticeListData();
        // The error listener later compares getTotal() with 0 to choose between dismissing the
        // dialog and hiding the footer progress views.
        this.mNoticeData.setMetaData(0,0,0);
        this.mLockListView = false;



        this.mExpandableListView.setOnScrollListener(this);
        //Baidu survey
        this.mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // groupPosition is used directly as an index into mNoticeData.announces. This
                // relies on the adapter's groups following that list in its order after
                // sortDataAsPublishTime.
                mBaiDuMap.put("noticetime",mNoticeData.announces.get(groupPosition).getPublishTime());
                BaiDuBigDataSurvey.onEvent(NotificationBoardActivity.this, BaiDuBigDataSurvey.VIEW_NOTICE, mBaiDuMap);

            }
        });

        this.mRetryButton = this.findViewById(R.id.notice_retry);
        this.mRetryLayout = this.findViewById(R.id.notice_retryLayout);
        this.mEmptyView = this.findViewById(R.id.id_notice_empty_view);
        // Starts hidden, and the success listener keeps it hidden.
        this.mEmptyView.setVisibility(View.INVISIBLE);
        // Retry hides both the retry layout and the list, opens a new progress dialog and issues
        // the same request again. Its results are appended to mNoticeData.
        this.mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRetryLayout.setVisibility(View.GONE);
                mExpandableListView.setVisibility(View.GONE);
                dialogProgressPopup();
                loadAnnounceFromServer(NotificationBoardActivity.this);
            }
        });

        dialogProgressPopup();
        loadAnnounceFromServer(this);
    }

    /**
     * Each call creates a new dialog and replaces mProgressDialog. Back cancels it and the cancel
     * listener finishes the activity. Touching outside does not cancel it. show is skipped once
     * the activity is finishing, which avoids showing a window for an activity that is going away.
     */
    private void dialogProgressPopup() {
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(this.getResources().getString
                (R.string.loading));
        this.mProgressDialog.setCancelable(true);
        this.mProgressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NotificationBoardActivity.this.finish();
            }
        });
        this.mProgressDialog.setIndeterminate(true);
        if(!this.isFinishing()) {
            this.mProgressDialog.show();
        }
    }

    /**
     * Shows the title with an up arrow but hides the home icon. A tap on the up arrow is handled
     * in onOptionsItemSelected as a back press.
     */
    private void configureActionBar() {
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar
                .DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayShowHomeEnabled(false);
        }

    }

    /**
     * Only locks the list; the error listener is where the lock is cleared.
     */
    private void requestNotice() {
        this.mLockListView = true;

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
        final int visibleItemCount, final int totalItemCount) {
        // Holds when the list is within two screens of its end, is non-empty and unlocked, and has
        // fewer items than getTotal(). Example: with 20 items and 5 visible, 20 - 10 = 10, so the
        // position test holds once firstVisibleItem reaches 10.
        if ((totalItemCount - visibleItemCount * 2) <= firstVisibleItem &&
            (totalItemCount != 0) &&
            (!this.mLockListView) &&
            totalItemCount < this.mNoticeData.getTotal()) {
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean rc;
        switch (item.getItemId()) {
            // The action bar's up arrow acts like the back key.
            case android.R.id.home:
                this.onBackPressed();
                rc = true;
                break;
            default:
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only when the dialog's window is still attached (its token is non-null) and the
        // dialog is showing. cancel() also runs the cancel listener from dialogProgressPopup,
        // which calls finish().
        if (this.mProgressDialog != null && this.mProgressDialog.getWindow().
                getDecorView().getRootView().getWindowToken() != null && this.mProgressDialog
                .isShowing()) {
            this.mProgressDialog.cancel();
        }
    }

    /**
     * Builds the announcement request from the shared parameter generator, passing the device
     * model to SupportParameterGen. It adds the request to the shared request queue. The result
     * arrives later through exactly one of the two listeners below.
     */
    private void loadAnnounceFromServer(Context context) {
        ParameterGen mParam = ParameterGen.getParameterGen(context);
        XXXRequestGenerator RequestGenerator = XXXRequestGenerator.getRequestGenerator(mParam);
        SupportParameterGen mRetrieveAllAnnonceParameterGen = new SupportParameterGen(Build.MODEL);


        GsonRequestfor263<retrieveAllAnnounce> announcementRequest = RequestGenerator
                .makeRetrieveAllAnnounceRequest(new Response.Listener<retrieveAllAnnounce>() {
            @Override
            public void onResponse(retrieveAllAnnounce response) {

                LogUtil.d("loadAnnounceFromServer onResponse" + response.toString());

                // Appends rather than replaces, so repeated successes accumulate entries in
                // mNoticeData.
                NotificationBoardActivity.this.mNoticeData.announces.addAll(
                        response.getAnnounceList());

                NotificationBoardActivity.this.mNoticeData.sortDataAsPublishTime();
                final SharedPreferences preference = getSharedPreferences("Announcement",
                    Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preference.edit();
                // Runs only when the list is non-empty, so an empty response leaves the previously
                // stored "oldData" value unchanged. The value saved is the publish time at index 0
                // after sorting.
                if (!NotificationBoardActivity.this.mNoticeData.announces.isEmpty()) {
                    String oldData = NotificationBoardActivity.this.mNoticeData.announces.get(0).getPublishTime();
                    editor.putString("oldData", oldData);
                    editor.apply();
                }
                NotificationBoardActivity.this.mNotificationListAdapter
                        .setData(NotificationBoardActivity.this.mNoticeData);
                // The adapter is attached only now, so the footer added in onCreate is already
                // present when the list first gets its data.
                NotificationBoardActivity.this.mExpandableListView.setAdapter(NotificationBoardActivity.this.mNotificationListAdapter);

                    if (!NotificationBoardActivity.this.isFinishing() && NotificationBoardActivity.this.mProgressDialog != null && NotificationBoardActivity.this.mProgressDialog.isShowing()) {
                        NotificationBoardActivity.this.mProgressDialog.dismiss();
                    }

                NotificationBoardActivity.this.mNotificationListAdapter.notifyDataSetChanged();
                NotificationBoardActivity.this.mEmptyView.setVisibility(View.INVISIBLE);
                NotificationBoardActivity.this.mExpandableListView.setVisibility(View.VISIBLE);
                // The flag is cleared before setNewMessagesIcon runs. That method reads
                // MainActivity.hasNewAnnounce() to compute the badge.
                MainActivity.setAnnounceStatus(false);
                setNewMessagesIcon(getApplicationContext());

            }
        }, new Response.ErrorListener()  {
            @Override
            public void onErrorResponse(NetworkError error) {
                if (error instanceof ServerError) {
                    LogUtil.e("Server Error occurred");
                }else if (error instanceof ParseError) {
                    LogUtil.e("Parse Error occurred");
                }  else {
                    LogUtil.e("Network Error occurred");
                }
                    // With no data yet the blocking dialog is dismissed. Otherwise the footer
                    // progress views are hidden instead. In both cases the list is unlocked and
                    // hidden, and the retry layout is shown.
                    if (NotificationBoardActivity.this.mNoticeData.getTotal() == 0) {
                        if (!NotificationBoardActivity.this.isFinishing() && NotificationBoardActivity.this.mProgressDialog != null &&
                                NotificationBoardActivity.this.mProgressDialog.isShowing()) {
                            NotificationBoardActivity.this.mProgressDialog.dismiss();
                        }
                    } else {
                        NotificationBoardActivity.this.mProgressFooter.setVisibility(View.GONE);
                        NotificationBoardActivity.this.mProgressText.setVisibility(View.GONE);
                    }
                    NotificationBoardActivity.this.mLockListView = false;
                    NotificationBoardActivity.this.mExpandableListView.setVisibility(View.GONE);
                    NotificationBoardActivity.this.mRetryLayout.setVisibility(View.VISIBLE);

            }
        }, mRetrieveAllAnnonceParameterGen);

        NetworkRequestManager.getNetworkManager(context).getRequestQueue()
                .add(announcementRequest);
    }

    /**
     * Broadcasts a badge update for StartingActivity in this package. The count is the number of
     * true values among MainActivity.hasNewAnnounce() and UpgradeManager.bHasNewVersion: 2 when
     * both are true, 1 when either one is, and 0 when neither is. Any exception is printed and
     * swallowed, so a failed broadcast does not affect the screen.
     */
    private void setNewMessagesIcon(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", StartingActivity.class.getName());
            int badgeCount = 0;
            if(MainActivity.hasNewAnnounce() && UpgradeManager.bHasNewVersion) {
                badgeCount = 2;
            } else if(MainActivity.hasNewAnnounce() || UpgradeManager.bHasNewVersion) {
                badgeCount = 1;
            }
            intent.putExtra("badge_count", badgeCount);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
