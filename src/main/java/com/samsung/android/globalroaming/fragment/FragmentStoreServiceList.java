/*
 * Shows a searchable list of products, one row per cursor row, grouped under letter headers with a
 * country name and a price per row, plus a side index bar for jumping between letters. Rows come
 * from a cursor that the ProductUtil singleton builds for the current filter text. The cursor is
 * reloaded when the search text changes, when a search event appends text, and when ProductUtil's
 * data set observer reports a change. Until products exist, a progress container is shown instead
 * of the list. Views are bound in onCreateView before onActivityCreated wires them up, and
 * onDestroyView unbinds them and drops the EventBus and observer registrations. Clicking a row
 * posts an event carrying that row's country.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayPackageListEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentStoreIntroActionSearchEvent;
import com.samsung.android.globalroaming.libinterface.widget.IndexScrollViewInterface;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.widget.CursorIndexerWrapper;
import com.samsung.android.globalroaming.widget.IndexScrollViewWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Locale;

public class FragmentStoreServiceList extends Fragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    @Bind(android.R.id.list) ListView mListView;
    @Bind(R.id.list_content)  View mContentContainer;
    @Bind(R.id.service_list_search_view) SearchView mSearchView;
    @Bind(R.id.progressContainer)  View mProgressContainer;
    @Bind(R.id.empty_View)  View mEmptyView;
    /**
     * May be null when the wrapper cannot be created, so every use checks it first.
     */
    IndexScrollViewWrapper mIndexView;
    public MyCursorAdapter mAdapter;
    /**
     * Null means no filter; an empty query is stored as null, never as an empty string.
     */
    String mCurFilter;
    private ProductDataSetObserver mProductDataSetObserver = new ProductDataSetObserver();
    /**
     * The indexer currently registered as an adapter observer; it is rebuilt each time a non-empty
     * cursor is swapped in.
     */
    CursorIndexerWrapper mCursorIndexer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store_service_list, container, false);
        // The index bar is made in code and added to the container frame, since the layout itself
        // does not hold it.
        mIndexView = IndexScrollViewWrapper.create(getContext(), null);
        FrameLayout fl = (FrameLayout) v.findViewById(R.id.container);
        if (mIndexView != null && fl != null) {
            fl.addView(mIndexView.getIndexScrollView());
        }
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor; each later changeCursor goes through the overridden
        // swapCursor, which also shows or hides the index bar.
        mAdapter = new MyCursorAdapter(getActivity(), null);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnScrollListener(this);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Registering before the check below means a load that finishes later still reaches
        // onChanged and fills the list.
        ProductUtil.getInstance(getContext()).registerDataSetObserver(mProductDataSetObserver);
        // A null product list means the data has not arrived yet, so the progress view stays up
        // until the observer fires.
        if(ProductUtil.getInstance(getContext()).getAllProducts() != null) {
            showContent(true);
            mAdapter.changeCursor(ProductUtil.getInstance(getContext()).getCursorForServiceList(mCurFilter));
        } else {
            showContent(false);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
                // Reloads only when the filter really changes, e.g. null to "" is skipped (both
                // null), "ab" to "ab" is skipped, and "ab" to "" reloads the unfiltered list.
                if ((mCurFilter != null || newFilter != null)
                        && (mCurFilter == null || !mCurFilter.equals(newFilter))) {
                    mCurFilter = newFilter;
                    mAdapter.changeCursor(ProductUtil.getInstance(getContext()).getCursorForServiceList(mCurFilter));
                }
                return true;
            }

            // Filtering already happened on each text change, so submitting only hides the
            // keyboard.
            public boolean onQueryTextSubmit(String query) {
                hideSoftInput();
                return true;
            }
        });

        EventBus.getDefault().register(this);
    }

    private void hideSoftInput() {
        // Uses the search view's window token and clears its focus so the keyboard does not
        // reappear right away.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mSearchView.clearFocus();
        }
    }

    @Subscribe
    public void onEvent(FragmentStoreIntroActionSearchEvent event) {
        if(mSearchView != null) {
            CharSequence ct=mSearchView.getQuery();
            if(!TextUtils.isEmpty(ct)) {
                mSearchView.setQuery(mSearchView.getQuery() + event.getSearch(), false);
            } else {
                mSearchView.setQuery(event.getSearch(), false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first, then the bus and the product observer are released; any
        // exception from unregistering the observer is ignored.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        if(mProductDataSetObserver != null) {
            try {
                ProductUtil.getInstance(getContext()).unregisterDataSetObserver(mProductDataSetObserver);
            } catch (Exception e) {
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onChanged shows the list and reloads the cursor with the current filter; onInvalidated shows
     * the progress view and swaps in no cursor, which also hides the index bar.
     */
    class ProductDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            showContent(true);
            mAdapter.changeCursor(ProductUtil.getInstance(getContext()).getCursorForServiceList(mCurFilter));
        }

        @Override
        public void onInvalidated() {
            showContent(false);
            mAdapter.swapCursor(null);
        }
    }

    /**
     * True shows the list content and hides the progress view; false does the reverse.
     */
    private void showContent(boolean bShow) {
        // show progress container until we load the data
        if (!bShow) { //waiting for data loading
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the adapter's cursor to the clicked row and posts its country value, with true and
        // null as the other event arguments.
        Cursor c = mAdapter.getCursor();
        c.moveToPosition(position);
        EventBus.getDefault().
        post(new FragmentDisplayPackageListEvent(c.getString(c.getColumnIndex("column_country")),true, null));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll callbacks are forwarded to the index bar with a null view so it can track the
        // visible range.
        if (mIndexView != null) {
            mIndexView.onScrollStateChanged(null, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mIndexView != null) {
            mIndexView.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    class MyCursorAdapter extends CursorAdapter {
        private Context mContext;

        public MyCursorAdapter(Context context, Cursor c) {
            super(context, c);
            mContext = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each row's child views are looked up once and kept in a holder on the row's tag,
            // which bindView reads back.
            View row = LayoutInflater.from(context).inflate(R.layout.service_list_item_with_header, null);
            ViewHolder holder = new ViewHolder();
            holder.headerLayout = row.findViewById(R.id.list_header_layout);
            holder.headerTitleView = (TextView) row.findViewById(R.id.title);
            holder.countryNameTextView = (TextView) row.findViewById(R.id.countryName);
            holder.priceTextView = (TextView) row.findViewById(R.id.price);
            holder.dividerView = row.findViewById(R.id.divider);
            row.setTag(holder);
            return row;
        }

        @Override
        public int getCount() {
            // Returns the normal cursor count and logs it on each call.
            int count = super.getCount();
            Log.v("serviceList", "item count = " + count);
            return count;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A row shows a letter header only when its letter differs from the previous row's,
            // and hides its divider when the next row starts a new letter or there is no next row.
            ViewHolder holder = (ViewHolder) view.getTag();
            String preAlpha = "";
            if (holder != null) {
                String Alpha = getAlpha(cursor.getString(cursor.getColumnIndex("column_country")));
                // Example for Albania, Algeria, Brazil: Albania gets header "A" and a divider;
                // Algeria has no header and no divider before B; Brazil gets header "B" and no
                // divider, being last.
                holder.dividerView.setVisibility(View.VISIBLE);
                if (cursor.getPosition() >= 1) {
                    cursor.moveToPrevious();
                    preAlpha = getAlpha(cursor.getString(cursor.getColumnIndex("column_country")));
                    cursor.moveToNext();
                }

                // After a failed move past the last row, the following moveToPrevious still
                // returns to the current row, so the column reads below use this row.
                boolean hasNext = cursor.moveToNext();
                if (!hasNext) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    String nextAlpha = getAlpha(cursor.getString(cursor.getColumnIndex("column_country")));
                    if (!Alpha.equalsIgnoreCase(nextAlpha)) {
                        holder.dividerView.setVisibility(View.GONE);
                    }
                }
                cursor.moveToPrevious();

                if (Alpha.equalsIgnoreCase(preAlpha)) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerTitleView.setText(Alpha);
                }

                String strCountry = cursor.getString(cursor.getColumnIndex("column_country"));
                // Highlights the first case-insensitive match of the filter, e.g. filter "an" in
                // "Japan" gives seek 3 and colors characters 3 to 5.
                if(!TextUtils.isEmpty(mCurFilter)) {
                    String lowerStr = strCountry.toLowerCase();
                    int seek = lowerStr.indexOf(mCurFilter.toLowerCase());
                    if(seek != -1) {
                        SpannableString spanString = new SpannableString(strCountry);
                        ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                        int len = mCurFilter.length();
                        spanString.setSpan(spanColor, seek,seek+len,33);
                        holder.countryNameTextView.setText(spanString);
                    } else {
                        holder.countryNameTextView.setText(strCountry);
                    }
                } else {
                    holder.countryNameTextView.setText(strCountry);
                }
                ProductUtil product_util = ProductUtil.getInstance(getContext());
                Product product = product_util.getProduct(cursor.getString(cursor.getColumnIndex("column_product_id")));
                // The row's price with ProductUtil.removeTrailingZero applied, followed by "/" and
                // the period text built from the product looked up by its id.
                String price = ProductUtil.removeTrailingZero(cursor.getString(cursor.getColumnIndex("column_price")));
                String periodInfo = "/" + ProductUtil.getInstance(getContext()).getPerdioInfoForPrice(product);
                // Any period text containing "1024M" is replaced as a whole by "/1G".
                if (periodInfo.contains("1024M")) {
                    periodInfo = "/1G";
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(price);
                ssb.append(periodInfo);
                // Only the appended period part gets the extra color, spanning from the end of the
                // price to the end of the text.
                if (price != null) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#86898b"));
                    ssb.setSpan(span, price.length(), price.length() + periodInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.priceTextView.setText(ssb);
            }
        }

        /**
         * Converts dp to whole pixels rounding half up, e.g. 10 dp at density 1.5 gives 15.5, cast
         * to 15.
         */
        private int Dp2Px(float dp) {
            final float scale = getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            Cursor result = super.swapCursor(newCursor);
            if(newCursor == null || newCursor.getCount() == 0) {
                showIdxScroll(false);
            } else {
                setupTwIndexer(newCursor);
                showIdxScroll(true);
            }
            return result;
        }


        /**
         * Null, blank or "No name" values map to "#"; otherwise the first character of
         * ProductUtil.getRomanPinYinString for the value, upper-cased, is used, and anything
         * outside A to Z also becomes "#".
         */
        private String getAlpha(String letter) {
            String result = "";
            if (letter == null) {
                return "#";
            } else if (letter.trim().length() == 0) {
                return "#";
            } else if (letter.equalsIgnoreCase("No name")) {
                return "#";
            } else {
                result = ProductUtil.getRomanPinYinString(letter).trim().substring(0, 1).toUpperCase();
                if (result.charAt(0) > 'Z' || result.charAt(0) < 'A') {
                    result = "#";
                }
                return result;
            }
        }

        class ViewHolder {
            View headerLayout;
            TextView headerTitleView;
            TextView countryNameTextView;
            TextView priceTextView;
            View dividerView;
        }
    }

    /**
     * Does nothing when the list or index bar is missing; when showing, it brings the bar to the
     * front and sets the list's right padding to the fast scroll width with zero left padding.
     */
    private void showIdxScroll(boolean bShow) {
        if(mListView != null && mIndexView != null) {
            if(!bShow) {
                mIndexView.setVisibility(View.GONE);
            } else {
                mIndexView.setVisibility(View.VISIBLE);
                mIndexView.bringToFront();
                int padRight = getResources().getDimensionPixelOffset(R.dimen.w_fast_scroll_width);
                int padLeft = 0;
                mListView.setPadding(padLeft, mListView.getPaddingTop(), padRight, mListView.getPaddingBottom());
            }
        }
    }

    private void setupTwIndexer(Cursor cursor) {
        // Proceeds only for a cursor with at least one row, and leaves that cursor on its first
        // row.
        if(mIndexView != null && cursor.moveToFirst()) {
            if (mCursorIndexer != null) {
                try {
                    // Unregistering an observer that is not registered throws
                    // IllegalStateException, which is ignored here.
                    mAdapter.unregisterDataSetObserver(mCursorIndexer.getDataSetObserver());
                } catch (IllegalStateException e) {
                    // Do nothing
                }
                mCursorIndexer = null;
            }
            int colIdx = 0;
            Locale loc = Locale.getDefault();
            // For CN, HK and TW locales the index is built on the pinyin column, elsewhere on the
            // country column.
            if(loc.getCountry().equals("CN") || loc.getCountry().equals("HK") || loc.getCountry().equals("TW")) {
                colIdx = cursor.getColumnIndex("column_roman_pinyin");
            } else {
                colIdx = cursor.getColumnIndex("column_country");
            }
            mCursorIndexer = CursorIndexerWrapper.create(cursor, colIdx, getResources().getStringArray(R.array.index_string_array), 0);
            mIndexView.setIndexer(mCursorIndexer.getDataSetObserver());
            mIndexView.invalidate();
            mIndexView.setSubscrollLimit(2);
            mIndexView.setEffectBackgroundColor(
                    getResources().getColor(R.color.colorPrimary));
            // Registering the indexer's observer on the adapter lets the index follow later data
            // changes.
            mAdapter.registerDataSetObserver(mCursorIndexer.getDataSetObserver());
            mIndexView.setIndexBarGravity(IndexScrollViewWrapper.GRAVITY_INDEX_BAR_RIGHT);
            mIndexView.setIndexScrollViewTheme(IndexScrollViewWrapper.LIGHT_THEME);
            mIndexView.setOnIndexSelectedListener(new IndexScrollViewInterface.OnIndexBarEventListener() {
                @Override
                public void onPressed(float v) {
                    //do nothing
                }

                @Override
                public void onReleased(float v) {
                    //do nothing
                }

                @Override
                public void onIndexChanged(int id) {
                    // A negative index is clamped to 0 so the list jumps to its first row.
                    if(id < 0) {id = 0;}
                    mListView.setSelection(id);
                }
            });
        }
    }
}
