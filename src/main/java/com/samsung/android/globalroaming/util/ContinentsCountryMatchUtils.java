/*
 * Sorts a list of country short names into six continents, using one string-array resource per
 * continent, and shows the result either as a list view with one row per continent or as one
 * string. Both public methods first run initData and then classifyCountryByContinents, which
 * refill the shared mSbList and mContinentList. Each row pairs a builder of comma-joined long
 * country names with the continent label at the same index. One instance is reused until
 * clearInstance drops it. The private adapter measures the widest continent label so that the
 * country text of every row starts at the same offset.
 */
package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

import java.util.ArrayList;
import java.util.List;

public class ContinentsCountryMatchUtils {
    private static String TAG = LogUtil.customTagPrefix + ":ContinentsCountryMatchUtils";

    /**
     * Created on the first getInstance call, so the context passed then is the one every later
     * call uses.
     */
    private static ContinentsCountryMatchUtils sMatchUtil;
    private Context mContext;

    /**
     * Short country names per continent, read once in the constructor; matchContinent compares
     * against them ignoring case.
     */
    private final String[] AfricaList;
    private final String[] AsiaList;
    private final String[] EuropeList;
    private final String[] NorthAmericaList;
    private final String[] SouthAmericaList;
    private final String[] OceaniaList;

    /**
     * Continent labels in the order Asia, Europe, North America, South America, Africa, Oceania;
     * classifyCountryByContinents relies on this order matching its own builder list.
     */
    private ArrayList<String> AllContinentsName = new ArrayList<String>();
    /**
     * Holds one non-empty builder per continent that had a match, paired by index with
     * mContinentList.
     */
    private ArrayList<StringBuilder> mSbList = new ArrayList<StringBuilder>();
    private ArrayList<String> mContinentList = new ArrayList<String>();

    private ContinentsCountryMatchUtils(Context context) {
        mContext = context;
        AfricaList = mContext.getResources().getStringArray(R.array.Africa_country_list);
        AsiaList = mContext.getResources().getStringArray(R.array.Asia_country_list);
        EuropeList = mContext.getResources().getStringArray(R.array.Europe_country_list);
        NorthAmericaList = mContext.getResources().getStringArray(R.array.NorthAmerica_country_list);
        SouthAmericaList = mContext.getResources().getStringArray(R.array.SouthAmerica_country_list);
        OceaniaList = mContext.getResources().getStringArray(R.array.Oceania_country_list);
    }

    public static ContinentsCountryMatchUtils getInstance(Context context) {
        if (sMatchUtil == null) {
            sMatchUtil = new ContinentsCountryMatchUtils(context);
        }
        return sMatchUtil;
    }

    /**
     * The next getInstance call builds a new instance, which re-reads the six country arrays.
     */
    public static void clearInstance() {
        sMatchUtil = null;
    }

    /**
     * Returns null for a null or empty list; otherwise the view is returned even when no country
     * matched, and its list then has no rows.
     */
    public View getClassifyCountryView(List<String> countryList) {
        View view = null;
        if (countryList != null && countryList.size() != 0) {
            initData();
            classifyCountryByContinents(countryList);
            view = LayoutInflater.from(mContext).inflate(R.layout.country_classify_list, null);
            ListView listView = (ListView) view.findViewById(R.id.country_list);
            // The adapter holds copies of mSbList and mContinentList, so a later call to either
            // public method does not change the rows of this view.
            MyAdapter myAdapter = new MyAdapter(new ArrayList<StringBuilder>(mSbList),
                    new ArrayList<String>(mContinentList));
            listView.setAdapter(myAdapter);
        }
        return view;

    }

    /**
     * Returns null for a null or empty list, and the global-area label when the countries fall in
     * two or more continents. Otherwise it returns the names of the single matched continent: two
     * countries both in the Asia array give that builder's text, such as "A, B". When nothing
     * matched, mSbList is empty and the result is an empty string.
     */
    public String getCountryListOrGlobleName(List<String> countryList) {
        String string = null;
        if (countryList != null && countryList.size() != 0) {
            initData();
            classifyCountryByContinents(countryList);
            if (mContinentList.size() >= 2) {
                LogUtil.d(TAG, "global area.");
                string = mContext.getResources().getString(R.string.order_area_global);
            } else {
                StringBuilder result = new StringBuilder();
                for (StringBuilder tmp : mSbList) {
                    // Each builder gets a trailing comma that the step below removes; with one
                    // continent this leaves the builder's own text unchanged.
                    result.append(tmp.toString() + ",");
                }
                // nothing to trim when no country matched a continent
                if (result.length() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                string = result.toString();
            }

        }

        return string;
    }

    /**
     * Clears the previous call's results so rows do not pile up, and reloads the continent labels
     * from resources each time.
     */
    private void initData() {
        mSbList.clear();
        mContinentList.clear();
        AllContinentsName.clear();
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_asia));
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_europe));
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_north_america));
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_south_america));
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_africa));
        AllContinentsName.add(mContext.getResources().getString(R.string.continent_oceania));

    }

    /**
     * Each country goes to the first continent whose array contains it, checked in the order Asia,
     * Europe, North America, South America, Africa, Oceania. A country in no array is dropped, and
     * a repeated country is appended again.
     */
    private void classifyCountryByContinents(List<String> countryList) {
        if (countryList != null && countryList.size() != 0) {
            StringBuilder sb_asia = new StringBuilder();
            StringBuilder sb_europe = new StringBuilder();
            StringBuilder sb_NorthAmerica = new StringBuilder();
            StringBuilder sb_SouthAmerica = new StringBuilder();
            StringBuilder sb_Africa = new StringBuilder();
            StringBuilder sb_Oceania = new StringBuilder();
            ArrayList<StringBuilder> tmpList = new ArrayList<StringBuilder>();
            tmpList.add(sb_asia);
            tmpList.add(sb_europe);
            tmpList.add(sb_NorthAmerica);
            tmpList.add(sb_SouthAmerica);
            tmpList.add(sb_Africa);
            tmpList.add(sb_Oceania);

            for (String country : countryList) {
                if (matchContinent(country, sb_asia, AsiaList)) {
                    continue;
                }
                if (matchContinent(country, sb_europe, EuropeList)) {
                    continue;
                }
                if (matchContinent(country, sb_NorthAmerica, NorthAmericaList)) {
                    continue;
                }
                if (matchContinent(country, sb_SouthAmerica, SouthAmericaList)) {
                    continue;
                }
                if (matchContinent(country, sb_Africa, AfricaList)) {
                    continue;
                }
                if (matchContinent(country, sb_Oceania, OceaniaList)) {
                    continue;
                }
            }
            // i walks tmpList and AllContinentsName in step, so a builder kept at index 2 gets the
            // North America label; continents with no match are skipped in both lists alike.
            int i = 0;
            for (StringBuilder sb : tmpList) {
                if (sb.length() > 0) {
                    mSbList.add(sb);
                    mContinentList.add(AllContinentsName.get(i));
                }
                i++;
            }

            LogUtil.d(TAG, "mSbList size=" + mSbList.size());
            LogUtil.d(TAG, "mContinentList size=" + mContinentList.size());
        }
    }

    private void appendResult(StringBuilder sbResult, int continentResId, StringBuilder continents) {
        if (continents.length() > 2) {
            sbResult.append(mContext.getResources().getString(continentResId)).append("\n");
            sbResult.append("\n");
        }
    }

    /**
     * On the first case-insensitive hit, appends the country's long name, preceded by ", " unless
     * the builder is still empty, and returns true; with no hit it returns false and leaves the
     * builder unchanged.
     */
    private boolean matchContinent(String country, StringBuilder sb, String[] list) {
        boolean matched = false;
        for (String shortname : list) {
            if (shortname.equalsIgnoreCase(country)) {
                if (sb.length() == 0) {
                    sb.append(ProductUtil.getLongCountryName(country));
                } else {
                    sb.append(", " + ProductUtil.getLongCountryName(country));
                }
                return true;
            }
        }
        return matched;
    }

    /**
     * isEnabled returns false, so its rows cannot be selected or clicked.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<StringBuilder> mCountryList;
        private ArrayList<String> mContinentsList;

        /**
         * Both lists must have the same length and order; getMaxLength runs here so the label
         * width is known before the first getView.
         */
        public MyAdapter(ArrayList<StringBuilder> countryList,
                ArrayList<String> continentsList) {
            mCountryList = countryList;
            mContinentsList = continentsList;
            getMaxLength();
        }
        /**
         * Java runs field initializers before the constructor body, so this zero does not
         * overwrite the width set by getMaxLength.
         */
        private float max_text_length = 0;

        @Override
        public int getCount() {
            return null != mCountryList ? mCountryList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            StringBuilder countryList = mCountryList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.country_classify_list_item, null);
            }
            ViewHodler childeView = new ViewHodler();

            childeView.continent = (TextView) convertView.findViewById(R.id.tv_continent_name);
            childeView.countryList = (TextView) convertView.findViewById(R.id.tv_country_list);

            convertView.setTag(childeView);

            // With one continent the label is hidden and the row shows only country names; with
            // more, every label gets the same width of max_text_length pixels so the country
            // columns line up.
            if (getCount() == 1) {
                childeView.continent.setVisibility(View.GONE);
            } else {
                childeView.continent.setText(mContinentsList.get(position));
                childeView.continent.setLayoutParams(new LinearLayout.LayoutParams((int) max_text_length, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            childeView.countryList.setText(mCountryList.get(position));

            return convertView;
        }

        /**
         * Inflates one throwaway row to borrow its label's text size, measures each continent
         * label with a Paint at that size and keeps the largest width in pixels: labels measuring
         * 120 and 180 give 180. The single-row case is skipped because that label is hidden; with
         * no rows the width stays 0.
         */
        private void getMaxLength() {
            if (getCount() == 1) {

            } else {
                View tmpconvertView = LayoutInflater.from(mContext).inflate(R.layout.country_classify_list_item, null);
                for (int i = 0; i < mContinentsList.size(); i++) {
                    ViewHodler childeView = new ViewHodler();
                    childeView.continent = (TextView) tmpconvertView.findViewById(R.id.tv_continent_name);
                    childeView.continent.setText(mContinentsList.get(i));
                    Paint paint = new Paint();
                    paint.setTextSize(childeView.continent.getTextSize());
                    float size = paint.measureText(childeView.continent.getText().toString());
                    if (size > max_text_length) {
                        max_text_length = size;
                    }
                }
                LogUtil.d(TAG, "max_text_length=" + max_text_length);
            }
        }

        class ViewHodler {
            TextView continent;
            TextView countryList;
        }

    }

}
