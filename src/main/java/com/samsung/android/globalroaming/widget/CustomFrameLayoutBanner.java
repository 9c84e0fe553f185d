/*
 * Shows a horizontally paging advertisement banner with a row of dot indicators, and advances it
 * on a timer when there is more than one advertise. loadAdvertises hands the list to
 * MyPagerAdapter, which repeats the last item in front and the first item at the end so paging can
 * wrap around. ImageHandler runs on the main looper and drives both the timed advances and the
 * silent jump from a repeated page to its real one. mViewState is shared by startAnimation,
 * stopAnimation, the page listener and the handler, so a user drag pauses auto-scroll and the end
 * of the drag resumes it.
 */
package com.samsung.android.globalroaming.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.WebViewActivity;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.Advertise;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ImageLoader;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.RequestQueue;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFrameLayoutBanner extends FrameLayout {

    private static final String TAG = LogUtil.customTagPrefix + ":CustomFrameLayoutBanner";
    /**
     * Values of mViewState: TOUCHING while the user drags a banner that was auto-scrolling,
     * ANIMATIONING while timed advances are pending, IDLE otherwise.
     */
    private static final int VIEW_STATE_TOUCHING = 1;
    private static final int VIEW_STATE_ANIMATIONING = 2;
    private static final int VIEW_STATE_IDLE = 3;
    private CustomViewPager mViewPager;
    private IndicatorManager mIndicatorManager;
    private MyPagerAdapter mAdapter;
    /**
     * 指示器容器
     */
    private LinearLayout mLinearLayout;
    private ImageHandler handler;
    /**
     * 轮播显示的View的状态
     */
    private int mViewState = VIEW_STATE_IDLE;
    /**
     * The adapter's list, padded to n + 2 entries when n > 1. Pager positions index it directly,
     * and the handler and listener read its size to find the padding pages.
     */
    private List<Advertise> mAdvertises = new ArrayList<Advertise>();
    private Context context;
    /**
     * Left margin in pixels given to every dot after the first.
     */
    private float indicator_margin_left;
    private Map<String, String> mMap = new HashMap<String, String>();
    /**
     * Drawable resource used as both the default and the error image for each page; 0 when the
     * attribute is absent.
     */
    private int default_imageSrc = 0;

    public CustomFrameLayoutBanner(Context context) {
        this(context, null);
    }

    public CustomFrameLayoutBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameLayoutBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Attribute index 1 is the dot gap, falling back to the banner_dot_defoat_gap dimension,
        // and index 0 is the default image. The TypedArray is recycled once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.banner);
        if (a != null) {
            indicator_margin_left = a.getDimension(1,
                    getResources().getDimension(R.dimen.banner_dot_defoat_gap));
            default_imageSrc = a.getResourceId(0, 0);

            a.recycle();
        } else {
            indicator_margin_left = getResources().getDimension(R.dimen.banner_dot_defoat_gap);
            default_imageSrc = 0;
        }
        initUI(context);
    }

    /**
     * Budget for BitmapCache in bytes (10 MiB), because its sizeOf counts bytes per bitmap.
     */
    private static int IMAGE_CACHE_SIZE = 1024 * 1024 * 10;// 10M

    /**
     * Inflates the layout into this view and wires up the pager, the main-looper handler and the
     * indicator manager. It also creates a single adapter that every later load reuses. Later code
     * assumes all of these are non-null.
     */
    private void initUI(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bannerlayout, this, true);
        mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter = new MyPagerAdapter();
        // Using the main looper means handleMessage touches the pager on the UI thread.
        handler = new ImageHandler(Looper.getMainLooper());
        mLinearLayout = (LinearLayout) findViewById(R.id.layout_slideshow);
        mIndicatorManager = new IndicatorManager(mLinearLayout);
    }

    /**
     * Replaces the shown advertises and restarts paging. An empty list gets one placeholder entry
     * appended to the caller's own list and is not animated. With n > 1 entries the pager starts
     * on position 1, the first real page, and auto-scroll starts; with one entry it stays on
     * position 0.
     */
    public void loadAdvertises(List<Advertise> advertises) {
        // Stops pending advances first, so no timer message runs against the old page count.
        stopAnimation();
        if (0 == advertises.size()) {
            setDefauftImage(advertises);
        }
        mAdapter.setAdvertises(advertises);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Indicators follow the unpadded count. setSelect(0) maps to dot -1, so every dot stays
        // unselected until a page at position 1 or later is selected.
        mIndicatorManager.initIndicator(advertises.size());
        mIndicatorManager.setSelect(0);
        mViewPager.setCurrentItem(advertises.size() > 1 ? 1 : 0);
        if (advertises.size() > 1) {
            startAnimation();
        }
    }

    /**
     * The placeholder has an empty content URL, so a tap on it takes the empty-URL branch of
     * onClick and opens WebViewActivity.
     */
    private void setDefauftImage(List<Advertise> advertises) {
        Advertise mAdvertise = new Advertise();
        mAdvertise.setImageurl("");
        mAdvertise.setName("");
        mAdvertise.setNewContenturl("");
        mAdvertise.setOrder("1");
        advertises.add(mAdvertise);
    }

    /**
     * 开始轮播（手动控制自动轮播与否，便于资源控制）
     */
    private void startAnimation() {
        // Acts only from IDLE, so repeated calls do not start a second timer chain. Any stale
        // update message is removed before one new message is posted 3 s out.
        if (mViewState == VIEW_STATE_IDLE) {
            mViewState = VIEW_STATE_ANIMATIONING;
            if (handler.hasMessages(ImageHandler.MSG_UPDATE_IMAGE)) {
                handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
            }
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
        }
    }

    /**
     * 停止轮播（手动控制自动轮播与否，便于资源控制）
     */
    private void stopAnimation() {
        // Clears the pending advance and returns to IDLE only from ANIMATIONING; a TOUCHING state
        // is left for the scroll listener to resolve.
        if (mViewState == VIEW_STATE_ANIMATIONING) {
            if (handler.hasMessages(ImageHandler.MSG_UPDATE_IMAGE)) {
                handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);

            }
            mViewState = VIEW_STATE_IDLE;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAdvertises is padded, so size > 1 here means more than one real advertise. This
        // restarts the timer that was stopped on detach.
        if (mAdvertises.size() > 1) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the handler from re-posting advances for a view that is no
        // longer shown.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Position p highlights dot p - 1, which matches the one-slot padding offset.
            mIndicatorManager.setSelect(pos);
            // Landing on a padding page (position 0 or the last) schedules a jump, 200 ms later,
            // to the real page with the same advertise. For example, A,B,C is padded to C,A,B,C,A;
            // position 4 then jumps to 1 and position 0 jumps to 3.
            if (pos == 0 || pos == mAdvertises.size() - 1) {
                handler.sendEmptyMessageDelayed(ImageHandler.PAGE_CHANGE_AT_ZEROORLAST,
                        ImageHandler.SHOT_DELAY);
            }
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Cases follow ViewPager's scroll states: 1 is dragging, 2 is settling, 0 is idle. A
            // drag during auto-scroll pauses the timer and marks the state TOUCHING.
            switch (arg0) {
                case 1:// 手势滑动
                    if (mViewState == VIEW_STATE_ANIMATIONING) {
                        stopAnimation();
                        mViewState = VIEW_STATE_TOUCHING;
                    }
                    break;
                case 2:// 界面切换
                    break;
                case 0:// 滑动结束
                    // The state goes back to IDLE before startAnimation is called, because
                    // startAnimation only acts from IDLE.
                    if (mViewState == VIEW_STATE_TOUCHING) {
                        mViewState = VIEW_STATE_IDLE;
                        startAnimation();
                    }
                    break;
            }
        }
    };

    /**
     * 图片缓存
     */
    private class BitmapCache implements ImageLoader.ImageCache {
        /**
         * LRU map keyed by image URL.
         */
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = IMAGE_CACHE_SIZE;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts bytes, so the 10 MiB budget holds, for example, about four 1080x540
                    // ARGB_8888 bitmaps at roughly 2,332,800 bytes each. Least recently used
                    // entries are evicted past that.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * ViewPager适配器
     */
    final class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * One ImageView per padded position, rebuilt on each setAdvertises call; instantiateItem
         * and destroyItem look these up by position.
         */
        private List<ImageView> mImageViewsList = new ArrayList<ImageView>();
        private BitmapCache bitmapCache;
        private ImageLoader loader;
        private final RequestQueue requestQueue;

        public MyPagerAdapter() {
            bitmapCache = new BitmapCache();
            // The request queue and bitmap cache belong to this adapter, so there is one of each
            // per banner, since initUI creates the adapter once.
            requestQueue = Network.newRequestQueue(context);
            loader = new ImageLoader(requestQueue, bitmapCache);
        }

        /**
         * Copies the list under a lock on mAdvertises, then pads it when n > 1. The last entry is
         * inserted at index 0, and the entry now at index 1 (the original first) is appended, so
         * A,B,C becomes C,A,B,C,A. The padding entries are the same Advertise objects, not new
         * ones.
         */
        public void setAdvertises(List<Advertise> advertises) {
            synchronized (mAdvertises) {
                mAdvertises.clear();
                mAdvertises.addAll(advertises);
                if (advertises.size() > 1) {
                    mAdvertises.add(0, mAdvertises.get(mAdvertises.size() - 1));
                    mAdvertises.add(mAdvertises.size(), mAdvertises.get(1));
                }
                mImageViewsList.clear();
                for (int i = 0; i < mAdvertises.size(); i++) {
                    ImageView imageView = new ImageView(getContext());
                    mImageViewsList.add(imageView);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception from removing the view is caught and ignored.
            try {
                container.removeView(mImageViewsList.get(position));
            } catch (Exception e) {

            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Reuses the prebuilt view for this position and starts its image load. The content
            // URL is stored as the view's tag, which onClick reads back.
            ImageView imageView = mImageViewsList.get(position);

            loadloadAdvertiseItem(mAdvertises.get(position).getImageurl(), imageView);
            imageView.setTag(mAdvertises.get(position).getNewContenturl());
            imageView.setOnClickListener(this);
            container.addView(mImageViewsList.get(position));

            // Returning true consumes long clicks, so no long-press action goes past the image.
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            return mImageViewsList.get(position);
        }

        @Override
        public int getCount() {
            return mAdvertises.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }

        /**
         * State saving is off: saveState returns null and this method ignores its input.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        private void loadloadAdvertiseItem(String url, ImageView view) {
            // default_imageSrc serves as both the default and the error image; the zero size
            // limits and FIT_XY are passed on to ImageLoader.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, default_imageSrc,
                    default_imageSrc);
            loader.get(url, listener, 0, 0, ImageView.ScaleType.FIT_XY);
        }

        @Override
        public void onClick(View v) {
            // Reads the content URL that instantiateItem stored as the tag. It logs a banner event
            // with that URL under the key bannerurl before deciding where to open it.
            String url = (String) v.getTag();
            boolean isValid = false;
            mMap.clear();
            mMap.put("bannerurl", url);
            BaiDuBigDataSurvey
                    .onEvent(CustomFrameLayoutBanner.this.getContext(), BaiDuBigDataSurvey.BANNER, mMap);
            // URLs starting with http, and the empty URL, open in WebViewActivity. Anything else,
            // such as a custom scheme, goes through ACTION_VIEW.
            if (url.startsWith("http") || url.startsWith("https") || url.isEmpty()) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webviewactivity_extra_url", url);
                intent.putExtra("webviewactivity_extra_title", "");
                intent.putExtra("Open_Screen", false);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = context.getPackageManager();
                // The view intent is started only if some activity resolves it. An unresolvable
                // URI shows a toast instead of reaching startActivity, which would throw
                // ActivityNotFoundException.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (!list.isEmpty()) {
                    isValid = true;
                }
                if (isValid) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "null url to load", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 指示器的管理类
     */
    private class IndicatorManager {
        LinearLayout mContainer;
        private List<ImageView> mIndicators;
        private int mIndex;

        public IndicatorManager(LinearLayout container) {
            mContainer = container;
        }

        /**
         * Rebuilds the dots from scratch: it empties the container and adds count dots, each drawn
         * over circle_bg. Only dots after the first get the shared left-margin params, so the
         * margin forms the gap between dots.
         */
        public void initIndicator(int count) {
            mIndicators = new ArrayList<ImageView>(count);
            mContainer.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) indicator_margin_left, 0, 0, 0);
            for (int i = 0; i < count; i++) {
                ImageView imgView = new ImageView(getContext());
                if (i != 0) {
                    imgView.setLayoutParams(params);
                }
                imgView.setBackgroundResource(R.drawable.circle_bg);
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                mIndicators.add(imgView);
                mContainer.addView(imgView);
            }
        }

        /**
         * 设置当前选中的indicator
         *
         * @param selectItems
         */
        public void setSelect(int selectItems) {
            // Takes an adapter position, not a dot index; setImageBackground subtracts one.
            mIndex = selectItems;
            setImageBackground(mIndex);
        }

        /**
         * 获取当前选中indicator的索引
         *
         * @return
         */
        public int getSelect() {
            return mIndex;
        }

        private void setImageBackground(int selectItems) {
            // With fewer than two dots nothing changes. Otherwise dot selectItems - 1 is marked
            // selected and the rest are cleared. The padding pages, at positions 0 and n + 1,
            // select no dot until the jump to their real page.
            if (mIndicators.size() > 1) {
                for (int i = 0; i < mIndicators.size(); i++) {
                    if (i == selectItems - 1) {
                        mIndicators.get(i).setImageResource(R.drawable.selected_circle);
                    } else {
                        mIndicators.get(i).setImageResource(R.drawable.noselected_circle);
                    }
                }
            }
        }

    }

    /**
     * 轮播控制Handler
     */

    private final class ImageHandler extends Handler {
        /**
         * 请求更新显示的View
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 滑到首尾页时跳转到对应的真实页面
         */
        protected static final int PAGE_CHANGE_AT_ZEROORLAST = 0x0000000A;
        /**
         * 延时发送消息时长
         */
        protected static final long MSG_DELAY = 3000;
        /**
         * 200 ms wait before jumping off a padding page; MSG_DELAY is the 3 s gap between auto
         * advances.
         */
        protected static final int SHOT_DELAY = 200;

        public ImageHandler(Looper defaultLooper) {
            super(defaultLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_UPDATE_IMAGE:
                    if (mViewState == VIEW_STATE_ANIMATIONING) {
                        int size = mAdapter.getCount();

                        // Moves one page forward and wraps with modulo size - 1. With a padded
                        // size of 5 the pages go 1→2→3→4, and from 4 the next is 4 % 4 + 1 = 1.
                        // Reaching 4 also triggers onPageSelected's jump back to 1.
                        int currentItem = mViewPager.getCurrentItem() % (size - 1) + 1;
                        mViewPager.setCurrentItem(currentItem, true);
                        mIndicatorManager.setSelect(currentItem);
                        // Re-posts itself, so advances repeat every 3 s until stopAnimation
                        // removes the message or the state leaves ANIMATIONING.
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    }
                    break;
                // Jumps without animation from a padding page to its real twin: position 0 goes to
                // size - 2 and the last position goes to 1. Any other position is left alone, for
                // example when the user has already moved on within the delay.
                case PAGE_CHANGE_AT_ZEROORLAST:
                    int pos = mViewPager.getCurrentItem();
                    if (pos == 0) {
                        mViewPager.setCurrentItem(mAdvertises.size() - 2, false);
                    } else if (pos == mAdvertises.size() - 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                    break;
            }
        }
    }
}
