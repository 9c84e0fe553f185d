/*
 * Backs an expandable list of notices: each group row shows a notice's title, publish date and
 * bracketed status, and each group has exactly one child row showing the notice's content text.
 * setData must be called before the list queries the adapter, because the count and getter methods
 * read mData.announces directly. Group rows handle their own clicks and keep one group open at a
 * time, recording it in mPrePosition (-1 for none), collapsing the previous group before expanding
 * another, and rotating the expander arrow. mOpenWebview is shared state: the click handler clears
 * it on every collapse and getChildView sets it on its next bind.
 */
package com.samsung.android.globalroaming.notification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.util.CommonUtilsEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationBoardListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "notification board";

    private static final String USER_FEEDBACK_URL_MUSE
            = "https://help.support.example/" +
            "csweb/auth/gosupport.do?" +
            "serviceCd=sassistant&" +
            "targetUrl=/ticket/createQuestionTicket.do&" +
            "chnlCd=ODC&_common_country=%1$s&" +
            "_common_lang=%2$s&" +
            "dvcModelCd=%3$s&" +
            "odcVersion=%4$s&" +
            "mcc=%5$s&" +
            "mnc=%6$s&" +
            "dvcOSVersion=%7$s&" +
            "saccountID=&" +
            "brandNm=";

    private static final String STG_USER_FEEDBACK_URL_MUSE
            = "http://help.support.example:8080/" +
            "csweb/auth/gosupport.do?" +
            "serviceCd=sassistant&" +
            "targetUrl=/ticket/createQuestionTicket.do&" +
            "chnlCd=ODC&_common_country=%1$s&" +
            "_common_lang=%2$s&" +
            "dvcModelCd=%3$s&" +
            "odcVersion=%4$s&" +
            "mcc=%5$s&" +
            "mnc=%6$s&" +
            "dvcOSVersion=%7$s&" +
            "saccountID=&" +
            "brandNm=";

    private final String NOTICE_STATE_NEW = "New";
    private final String NOTICE_STATE_UPDATE = "Updated";
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Position of the group most recently expanded by a click, or -1 when none is open; the click
     * listener uses it to choose between expanding, collapsing and switching groups.
     */
    private int mPrePosition = -1;
    /**
     * Cleared whenever a click collapses a group and set again by the next getChildView call.
     */
    private boolean mOpenWebview = false;

    private NoticeListRequest.NoticeListData mData = null;

    public NotificationBoardListAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference; the list is not told to refresh, so the caller must notify it
     * after changing data.
     */
    public void setData(NoticeListRequest.NoticeListData data) {
        this.mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.announces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every notice has exactly one child, the content row, so childPosition is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.announces.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns true, so the list treats a position as
        // an item's identity across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With a single child per group, the group position alone is unique among children.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Assumes the parent is an ExpandableListView; the click listener needs it to expand and
        // collapse groups.
        final ExpandableListView exList = (ExpandableListView) parent;
        NotificationViewHolder holder1;

        // View-holder reuse: views are looked up and animations built only when a row is first
        // inflated, then cached in the view's tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.notice_list_item, parent, false);

            holder1 = new NotificationViewHolder();
            holder1.mTitle = (TextView) convertView.findViewById(R.id.notice_title);
            holder1.mDate = (TextView) convertView.
                    findViewById(R.id.notice_date);
            holder1.mImageView = (ImageView) convertView.
                    findViewById(R.id.notice_list_image);
            holder1.mStatus = (TextView) convertView.
                    findViewById(R.id.notice_status);
            holder1.mNoticeStatusLevel = (TextView)
                    convertView.
                            findViewById(R.id.id_notice_status);
            holder1.mEndDivider = convertView.findViewById(R.id.end_divider);

            // Both animations rotate the arrow about its centre for 330 ms and end at 0 degrees,
            // so the newly set arrow image starts half a turn away and swings into its rest
            // position.
            holder1.mOpenAnim = new RotateAnimation(-180, 0,
                    Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            holder1.mOpenAnim.setInterpolator(new LinearInterpolator());
            holder1.mOpenAnim.setDuration(330);


            // close animation
            holder1.mCloseAnim = new RotateAnimation(180, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            holder1.mCloseAnim.setInterpolator(new LinearInterpolator());
            holder1.mCloseAnim.setDuration(330);

            convertView.setTag(holder1);
        } else {
            holder1 = (NotificationViewHolder) convertView.getTag();
        }

        holder1.mTitle.setText(mData.announces.get(groupPosition).getTitle());
        // One formatter parses the "yyyy-MM-dd HH:mm:ss" publish time, then applyPattern switches
        // the same instance to "yyyy/MM/dd" for display, so only the date part is shown.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date cDate =
                    sFormat.parse(mData.announces.get(groupPosition).getPublishTime());
            sFormat.applyPattern("yyyy/MM/dd");
            holder1.mDate.setText(sFormat.format(cDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Status is wrapped in brackets, e.g. a status of "Updated" shows as "[Updated]".
        holder1.mNoticeStatusLevel.setText("["
                + mData.announces.get(groupPosition).getStatus() + "]");

        // Expanded rows show the close arrow, take their colours from the app's default_color
        // resource and hide the end divider; collapsed rows use fixed ARGB colours and show the
        // divider.
        if (isExpanded) {
            holder1.mImageView
                    .setImageResource(R.drawable.tw_expander_close_mtrl_alpha);
            holder1.mTitle.setTextColor(CommonUtilsEnv.app.getResources().getColor(R.color.default_color));
            holder1.mDate.setTextColor(CommonUtilsEnv.app.getResources().getColor(R.color.default_color));
            holder1.mEndDivider.setVisibility(View.GONE);

        } else {
            holder1.mImageView
                    .setImageResource(R.drawable.tw_expander_open_mtrl_alpha);
            holder1.mTitle.setTextColor(Color.parseColor("#ff000000"));
            holder1.mDate.setTextColor(Color.parseColor("#ff86898b"));
            holder1.mEndDivider.setVisibility(View.VISIBLE);

        }
        final NotificationViewHolder finalHolder1 = holder1;
        // The listener is replaced on every bind so it captures this bind's groupPosition and
        // holder.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // No group open: the expand is posted so it runs after this click returns, while
                // mPrePosition is updated at once, before the posted runnable runs.
                if (mPrePosition == -1) {

                    exList.post(new Runnable() {

                        @Override
                        public void run() {

                            exList.expandGroup(groupPosition);
                            // Moves the list's selection to the newly expanded group so its row is
                            // brought into view.
                            exList.setSelectedGroup(groupPosition);
                            finalHolder1.mImageView
                                    .setImageResource(R.drawable.tw_expander_close_mtrl_alpha);
                            finalHolder1.mImageView.startAnimation(finalHolder1.mOpenAnim);


                        }
                    });

                    mPrePosition = groupPosition;

                } else {
                    // The previously open group is always collapsed first, which also resets
                    // mOpenWebview for the next child bind.
                    exList.collapseGroup(mPrePosition);
                    mOpenWebview = false;
                    // Example: with group 2 open, clicking 2 collapses it and sets mPrePosition to
                    // -1; clicking 5 instead collapses 2, posts the expand of 5 and sets
                    // mPrePosition to 5.
                    if (mPrePosition == groupPosition) {

                        finalHolder1.mImageView
                                .setImageResource(R.drawable.tw_expander_open_mtrl_alpha);
                        finalHolder1.mImageView.startAnimation(finalHolder1.mCloseAnim);

                        mPrePosition = -1;

                    } else {
                        exList.post(new Runnable() {

                            @Override
                            public void run() {

                                exList.expandGroup(groupPosition);
                                exList.setSelectedGroup(groupPosition);
                                finalHolder1.mImageView
                                        .setImageResource(R.drawable.tw_expander_close_mtrl_alpha);
                                finalHolder1.mImageView.startAnimation(finalHolder1.mOpenAnim);


                            }
                        });

                        mPrePosition = groupPosition;
                    }

                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list dispatch clicks and selection to the content rows.
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same notice object as its group; only the view differs.
        return mData.announces.get(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        // On first inflate the WebView is set up hidden and fully transparent, with JavaScript
        // enabled and focus, clicks and scrollbars disabled.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.notice_webview, null);
            final NotificationViewHolder holder = new NotificationViewHolder();
            holder.mProgress = convertView.findViewById(R.id.notice_webview_progressBar);
            holder.mWebview = (WebView) convertView.findViewById
                    (R.id.notice_webview);
            holder.mChildContent = (TextView) convertView.findViewById(R.id.child_content);


            holder.mProgress.setVisibility(View.VISIBLE);

            holder.mWebview.setAlpha(0);
            holder.mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.mWebview.setVisibility(View.GONE);

            holder.mWebview.getSettings().setJavaScriptEnabled(true);

            // With focus, click and long-click disabled, the WebView does not take touch or key
            // input away from the list row.
            holder.mWebview.setFocusable(false);
            holder.mWebview.setClickable(false);
            holder.mWebview.setLongClickable(false);
            holder.mWebview.setFocusableInTouchMode(false);
            holder.mWebview.setHorizontalScrollBarEnabled(false);
            holder.mWebview.setVerticalScrollBarEnabled(false);
            convertView.setTag(holder);
        } else {
            final NotificationViewHolder holder = (NotificationViewHolder) convertView
                    .getTag();
            // A recycled view is put back into the same hidden state as a new one: progress
            // visible, WebView transparent and gone.
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mWebview.setAlpha(0);
            holder.mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.mWebview.setVisibility(View.GONE);

        }

        // The holder is read back from the tag so the code below works the same for new and
        // recycled views.
        final NotificationViewHolder finalHolder = (NotificationViewHolder) convertView
                .getTag();
        finalHolder.mChildContent.setVisibility(View.VISIBLE);
        finalHolder.mChildContent.setText(mData.announces.get(groupPosition).getContent());

        // Both branches hide the progress view; the only difference is that the first bind after a
        // collapse flips mOpenWebview to true.
        if (!mOpenWebview) {

            finalHolder.mProgress.setVisibility(View.GONE);
            mOpenWebview = true;

        } else {
            finalHolder.mProgress.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Holds one row's cached views and arrow animations; group rows fill the title, date, status,
     * arrow and divider fields, and child rows fill the progress, WebView and content fields.
     */
    private static class NotificationViewHolder {
        private TextView mTitle;
        private TextView mDate;
        private TextView mChildContent;
        private TextView mStatus;
        private ImageView mImageView;
        private View mProgress;
        private WebView mWebview;
        private TextView mNoticeStatusLevel;
        private View mEndDivider;

        private RotateAnimation mOpenAnim;
        private RotateAnimation mCloseAnim;
    }

}
