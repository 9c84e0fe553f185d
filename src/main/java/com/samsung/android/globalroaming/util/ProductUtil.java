package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ProductUtil {

    private static final String TAG = LogUtil.customTagPrefix + ":ProductUtil";

    /**
     * Preferences key under which setProductLastUpdateTimeAtNow stores the start of the day of the
     * last product refresh, read back by getProductLastUpdateTime and isTimeGetProductFromNetwork.
     */
    private static final String PREFS_KEY_PRODUCT_LAST_UPDATE_TIME = "prefs_key_product_last_update_time";

    /**
     * Process-wide instance created lazily by getInstance; clearInstance sets it back to null, so
     * the next getInstance builds a fresh object with an empty product cache and no registered
     * observers. Creation is not guarded by a lock.
     */
    private static ProductUtil sProductUtil;
    /**
     * Context passed to the getInstance call that created the instance; later calls with another
     * Context keep this one. It resolves string resources in the formatting methods and reaches
     * preferences through PreferencesUtils.
     */
    private Context mContext;

    // all the available products
    private List<Product> mAllProducts;

    /**
     * Kinds returned by getProductCP, chosen by the product id prefixes below; an id matching
     * neither prefix yields 0.
     */
    public static final int CP_KIND_263 = 1;
    public static final int CP_KIND_REDTEA = 2;

    private static final String CP_PREFIX_263 = "P263";
    private static final String CP_PREFIX_REDTEA = "PRET";

    /**
     * Quantity unit codes sent by the server; the formatting methods compare them with equals, so
     * case matters and any other code falls into each method's fallback.
     */
    public static final String QUANTITY_UNIT_TO = "TO";
    public static final String QUANTITY_UNIT_TO_DISPLAY = "Traffic only";

    public static final String QUANTITY_UNIT_PO = "PO";
    public static final String QUANTITY_UNIT_PO_DISPLAY = "Period only";

    public static final String QUANTITY_UNIT_PT = "PT";
    public static final String QUANTITY_UNIT_PT_DISPLAY = "Period and Traffic";

    public static final String FEATURE_HOT_COUNTRY = "HC";

    public static final String FEATURE_GLOBAL_PACKAGE = "GP";

    /**
     * Column names for the MatrixCursors built below; each cursor also starts with an "_id" column
     * holding a running row number, which Android's CursorAdapter requires.
     */
    public static final String COLUMN_PRODUCT_ID = "column_product_id";
    public static final String COLUMN_COUNTRY = "column_country";
    public static final String COLUMN_COUNTRY_SHORT_NAME = "column_country_short_name";
    public static final String COLUMN_PRICE = "column_price";
    public static final String COLUMN_TYPE = "column_type";
    public static final String COLUMN_ROMAN_PINYIN = "column_roman_pinyin";


    /**
     * Observers registered here get onChanged after every setAllProducts and onInvalidated from
     * notifyDataSetInvalidated.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private ProductUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared instance, creating it with the given Context only when none exists yet.
     */
    public static ProductUtil getInstance(Context context) {
        if (sProductUtil == null) {
            sProductUtil = new ProductUtil(context);
        }
        return sProductUtil;
    }

    /**
     * Drops the shared instance; observers registered on the old one are not carried over, and the
     * next instance has no cached products until setAllProducts runs again.
     */
    public static void clearInstance() {
        sProductUtil = null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * setAllProducts calls this after installing a list; on its own it only notifies and leaves
     * the cache unchanged.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * The cache is cleared before observers run, so an observer that calls getAllProducts or
     * getProduct from onInvalidated sees null rather than the old products.
     */
    public void notifyDataSetInvalidated() {
        mAllProducts = null;
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Get the display quantity unit.
     *
     * @param originalQuantityUnit The original quantity unit got from server.
     * @return The quantity unit to display, or the original one if it is unknown.
     */
    public String getDisplayQuantityUnit(String originalQuantityUnit) {
        // Maps PO, TO and PT to their localized names; an empty or null unit yields the fixed
        // English text below, and any other code is returned unchanged, e.g. "XY" stays "XY".
        String quantityUnitDisplay = originalQuantityUnit;
        if (TextUtils.isEmpty(originalQuantityUnit)) {
            return "No quantity unit";
        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
            quantityUnitDisplay = mContext.getText(R.string.period_only).toString();
        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
            quantityUnitDisplay = mContext.getText(R.string.traffic_only).toString();
        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
            quantityUnitDisplay = mContext.getText(R.string.period_traffic).toString();
        }
        return quantityUnitDisplay;
    }



    /**
     * Formats the period of a Product or an OrderProduct through getPeriodInfo, then, when that
     * text equals the perday resource (String.equals against getText's result), replaces it with
     * the singular day resource. Any other result, such as "3 days" or "1M", is returned exactly
     * as getPeriodInfo built it.
     */
    public String getPerdioInfoForPrice(Object prod) {
        String resultString = null;
        if (prod instanceof Product) {
            Product product = (Product) prod;
            resultString = getPeriodInfo(product);
        } else if (prod instanceof OrderProduct) {
            OrderProduct product = (OrderProduct) prod;
            resultString = getPeriodInfo(product);
        }

        if (resultString.equals(mContext.getText(R.string.perday))) {
            resultString = mContext.getText(R.string.day).toString();
        }
        return resultString;
    }

    /**
     * Returns a short label for the product's kind: the days resource for PO, traffic_only for TO
     * and period_traffic for PT. An empty unit, an unknown code, or an argument that is neither a
     * Product nor an OrderProduct (null included) gives null.
     */
    public String getProductType(Object prod) {
        String resultString = null;
        if (prod instanceof Product) {
            Product product = (Product) prod;
            if (product == null) {
                return resultString;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return resultString;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                resultString = mContext.getResources().getString(R.string.days);
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                resultString = mContext.getResources().getString(R.string.traffic_only);
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                resultString = mContext.getResources().getString(R.string.period_traffic);
            }
        } else if (prod instanceof OrderProduct) {
            OrderProduct product = (OrderProduct) prod;
            if (product == null) {
                return resultString;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return resultString;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                resultString = mContext.getResources().getString(R.string.days);
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                resultString = mContext.getResources().getString(R.string.traffic_only);
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                resultString = mContext.getResources().getString(R.string.period_traffic);
            }
        }
        LogUtil.d("getProductType result is "+resultString);
        return resultString;
    }

    /**
     * Builds the period text for one unit of a Product or OrderProduct. PO gives the day count (0
     * days means the perday text, 1 day "1 <day>", 5 days "5 <days>"); TO gives the traffic size
     * via trimTrafficSize, e.g. 2048 gives "2M"; PT joins both, e.g. size 1024 and 3 days gives
     * "1M, 3 <days>". An empty unit returns perday at once, and null input, another type or an
     * unknown code reach the perday fallback at the end, so the result is never null.
     */
    public String getPeriodInfo(Object prod) {
        String resultString = null;
        if (prod instanceof Product) {
            Product product = (Product) prod;
            if (product == null) {
                return resultString;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString();
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                int days = product.getDays();
                if (days == 0) {
                    resultString = mContext.getResources().getText(R.string.perday).toString();
                } else if (days == 1) {
                    resultString = "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    resultString = days + " " + mContext.getResources().getText(R.string.days).toString();
                }

            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                int size = product.getTrafficSize();
                resultString = trimTrafficSize(size);

            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                int days = product.getDays();
                int size = product.getTrafficSize();
                resultString = trimTrafficSize(size) + ", ";
                if (days == 1) {
                    resultString = resultString + "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    resultString = resultString + days + " " + mContext.getResources().getText(R.string.days).toString();
                }
            }
        } else if (prod instanceof OrderProduct) {
            OrderProduct product = (OrderProduct) prod;
            if (product == null) {
                return resultString;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString();
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                int days = product.getDays();
                if (days == 0) {
                    resultString = mContext.getResources().getText(R.string.perday).toString();
                } else if (days == 1) {
                    // For an OrderProduct a one-day period shows the perday text where the Product
                    // branch shows "1 <day>"; the PT branch below does the same, and other day
                    // counts read as in the Product branch.
                    resultString = mContext.getResources().getText(R.string.perday).toString();
                } else {
                    resultString = days + " " + mContext.getResources().getText(R.string.days).toString();
                }
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                int size = product.getTrafficSize();
                resultString = trimTrafficSize(size);

            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                int days = product.getDays();
                int size = product.getTrafficSize();
                resultString = trimTrafficSize(size) + ", ";
                if (days == 1) {
                    resultString = resultString + mContext.getResources().getText(R.string.perday).toString();
                } else {
                    resultString = resultString + days + " " + mContext.getResources().getText(R.string.days).toString();
                }
            }
        }

        if (resultString == null) {
            resultString = mContext.getResources().getText(R.string.perday).toString();
        }

        return resultString;
    }

    /**
     * Get the order period info in days, according to the product and the selected quantity.
     *
     * @param prod     The product.
     * @param quantity The selected quantity.
     * @return The order period info displayed by UI.
     */
    public String getOrderPeriodDaysInfo(Object prod, int quantity) {
        // Gives the total days for an order of quantity units. Non-positive quantity gives null;
        // an empty unit gives "<perday> × quantity"; PO multiplies, e.g. 7 days × 2 gives "14
        // <days>", with the singular "1 <day>" only for 1 day × 1; a zero-day PO or PT gives "0".
        if (prod instanceof Product) {
            Product product = (Product) prod;
            if (product == null || quantity <= 0) {
                return null;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                int days = product.getDays();
                if (days == 0) {
                    return "0";
                } else if (days == 1 && quantity == 1) {
                    return "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    return days * quantity + " " + mContext.getResources().getText(R.string.days).toString();
                }
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                // PT periods are not multiplied by quantity: 3 days ordered twice still gives "3
                // <days>".
                int days = product.getDays();
                if (days == 0) {
                    return "0";
                } else if (days == 1) {
                    return "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    return days + " " + mContext.getResources().getText(R.string.days).toString();
                }
            }
        } else if (prod instanceof OrderProduct) {
            OrderProduct product = (OrderProduct) prod;
            if (product == null || quantity <= 0) {
                return null;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
                int days = product.getDays();
                if (days == 0) {
                    return "0";
                } else if (days == 1 && quantity == 1) {
                    return "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    return days * quantity + " " + mContext.getResources().getText(R.string.days).toString();
                }
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
                int days = product.getDays();
                if (days == 0) {
                    return "0";
                } else if (days == 1) {
                    return "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    return days + " " + mContext.getResources().getText(R.string.days).toString();
                }
            }
        }

        // Reached for TO products, unknown unit codes, and arguments that are neither a Product
        // nor an OrderProduct, including null.
        return "0";
    }

    /**
     * Get the order traffic info, according to the product and the selected quantity.
     *
     * @param prod     The product.
     * @param quantity The selected quantity.
     * @return The order traffic info displayed by UI.
     */
    public String getOrderPeriodTrafficInfo(Object prod, int quantity) {
        // Gives the total traffic for an order; only TO products are scaled, e.g. 512 ordered 3
        // times is 1536, which trimTrafficSize shows as "1M". Non-positive quantity gives null, an
        // empty unit gives "<perday> × quantity", a zero size gives "0", and PO, PT, unknown codes
        // and other argument types fall through to "0".
        if (prod instanceof Product) {
            Product product = (Product) prod;
            if (product == null || quantity <= 0) {
                return null;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                int size = product.getTrafficSize();
                if (size == 0) {
                    return "0";
                }
                size = size * quantity;
                return trimTrafficSize(size);

            }
        } else if (prod instanceof OrderProduct) {
            OrderProduct product = (OrderProduct) prod;
            if (product == null || quantity <= 0) {
                return null;
            }

            String originalQuantityUnit = product.getQuantityUnit();
            if (TextUtils.isEmpty(originalQuantityUnit)) {
                return mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
            } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
                int size = product.getTrafficSize();
                if (size == 0) {
                    return "0";
                }
                size = size * quantity;
                return trimTrafficSize(size);

            }
        }

        return "0";
    }

    /**
     * Product-only variant that scales by quantity wherever a size or day count applies and never
     * answers "0". A null product or non-positive quantity gives null; an empty or unknown unit
     * gives "<perday> × quantity".
     */
    public String getOrderPeriodInfo(Product product, int quantity) {
        String resultString = null;
        if (product == null || quantity <= 0) {
            return null;
        }

        String originalQuantityUnit = product.getQuantityUnit();
        if (TextUtils.isEmpty(originalQuantityUnit)) {
            resultString = mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PO)) {
            int days = product.getDays();
            // A zero-day PO is treated as one day per unit, so the day count becomes the quantity:
            // quantity 1 gives "1 <day>", quantity 4 gives "4 <days>".
            if (days == 0) {
                if (quantity == 1) {
                    resultString = "1 " + mContext.getResources().getText(R.string.day).toString();
                } else {
                    resultString = quantity + " " + mContext.getResources().getText(R.string.days).toString();
                }
            } else if (days == 1 && quantity == 1) {
                resultString = "1 " + mContext.getResources().getText(R.string.day).toString();
            } else {
                // Example: 3 days × quantity 2 gives "6 <days>"; 1 day × quantity 3 gives "3
                // <days>".
                resultString = days * quantity + " " + mContext.getResources().getText(R.string.days).toString();
            }
        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_TO)) {
            int size = product.getTrafficSize();
            size = size * quantity;
            resultString = trimTrafficSize(size);

        } else if (originalQuantityUnit.equals(QUANTITY_UNIT_PT)) {
            // PT scales only the traffic: 1024 × 2 = 2048 gives "2M, " followed by the unscaled
            // day count, e.g. "2M, 5 <days>".
            int days = product.getDays();
            int size = product.getTrafficSize();
            size = size * quantity;
            resultString = trimTrafficSize(size) + ", ";
            if (days == 1) {
                resultString = resultString + "1 " + mContext.getResources().getText(R.string.day).toString();
            } else {
                resultString = resultString + days + " " + mContext.getResources().getText(R.string.days).toString();
            }
        } else {
            resultString = mContext.getResources().getText(R.string.perday).toString() + " × " + quantity;
        }

        return resultString;
    }

    /**
     * Treats size as kilobytes and picks the largest unit it reaches, truncating with integer
     * division: 500 gives "500K", 1536 gives "1M" (1536 / 1024 = 1), 3145728 gives "3G", and any
     * negative size gives "0K".
     */
    public static String trimTrafficSize(int size) {
        String trimSize;

        if (size < 0) {
            trimSize = "0K";
        } else if (size < (1024)) {
            trimSize = size + "K";
        } else if (size < (1024 * 1024)) {
            trimSize = size / 1024 + "M";
        } else {
            trimSize = size / (1024 * 1024) + "G";
        }

        return trimSize;
    }

    /**
     * Formats a minute count with localized hour and minute words. Zero or negative gives "0
     * <minute>"; 45 gives "45 <minutes>"; exactly 60 stays in minutes because the test is strictly
     * greater; 125 gives "2 <hours> 5 <minutes>" (125 / 60 = 2, 125 % 60 = 5). The plural words
     * are used even for 1 hour or 1 minute.
     */
    public String trimRemainTime(int mins) {
        String trimTime;
        if (mins <= 0) {
            trimTime = "0" + " " + mContext.getResources().getText(R.string.minute).toString();
        } else {
            String hourTxt = mContext.getResources().getText(R.string.hours).toString();
            String minuteTxt = mContext.getResources().getText(R.string.minutes).toString();

            if (mins > (60)) {

                trimTime = mins / 60 + " " + hourTxt + " " + mins % 60 + " " + minuteTxt;
            } else {
                trimTime = mins + " " + minuteTxt;
            }
        }

        return trimTime;

    }

    /**
     * Whole hours in a minute count, 0 for zero or negative input: 125 gives 2. Pairs with
     * trimTimeMin, which gives the remainder.
     */
    public static int trimTimeHour(int mins) {
        int hourInt = 0;
        if (mins <= 0) {
            hourInt = 0;
        } else {
            hourInt = mins / 60;
        }

        return hourInt;
    }

    /**
     * Minutes left after whole hours, 0 for zero or negative input: 125 gives 5, and 60 gives 0.
     */
    public static int trimTimeMin(int mins) {
        int minInt = 0;
        if (mins <= 0) {
            minInt = 0;
        } else {

            minInt = mins % 60;
        }

        return minInt;
    }

    /**
     * The special names "HongKong", "Taiwan", "Macau" are displayed with word "China", just like "中国香港" when using Chinese language.
     *
     * @param displayName The original country name.
     * @return The country name can be <b>displayed</b> correctly.
     */
    public static String displayNameToChinaSpecialName(String displayName) {
        // Matching is a case-insensitive substring test, so any name containing one of the three
        // names gets the prefix: "Hong Kong SAR China" becomes "China Hong Kong SAR China".
        // English names get "China " with a space, Chinese names get "中国" with none; null or empty
        // input gives null.
        String result = null;
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }

        String lowerCaseDisplayName = displayName.toLowerCase();
        if (lowerCaseDisplayName.contains("hong kong")
                || lowerCaseDisplayName.contains("taiwan")
                || lowerCaseDisplayName.contains("macau")) {
            result = "China " + displayName;
        } else if (lowerCaseDisplayName.contains("香港") || lowerCaseDisplayName.contains("澳门") || lowerCaseDisplayName.contains("台湾")) {
            result = "中国" + displayName;
        } else {
            result = displayName;
        }
        return result;
    }

    /**
     * The special names "HongKong", "Taiwan", "Macau" are displayed with word "China", just like "中国香港" when using Chinese language.
     *
     * @param chinaDisplayName The original country name.
     * @return The displayed country name do not contain word "China", restored to the original name.
     */
    public static String ChinaSpecialNameToDisplayName(String chinaDisplayName) {
        String result = null;
        if (TextUtils.isEmpty(chinaDisplayName)) {
            return null;
        }

        String lowerCaseDisplayName = chinaDisplayName.toLowerCase();
        // A bare "China" in any case, or "中国", is returned as is, since stripping the prefix would
        // leave an empty name.
        if (lowerCaseDisplayName.equals("china") || lowerCaseDisplayName.equals("中国")) {
            result = chinaDisplayName;
        } else {
            // Only the prefix displayNameToChinaSpecialName adds is removed, case-sensitively, leaving
            // the separating space: "China Taiwan" becomes " Taiwan" (getShortCountryName trims it)
            // and "China Hong Kong SAR China" becomes " Hong Kong SAR China".
            result = chinaDisplayName.replaceFirst("^China", "");
            result = result.replaceFirst("^中国", "");
        }

        return result;
    }

    /**
     * Get the country name in long format, which can be displayed in applications.
     * If the language settings are Chinese, will return the Simplified Chinese country name.
     *
     * @param shortName The short country name used by backend server.
     * @return The country name in long format, which can be displayed in applications.
     */
    public static String getLongCountryName(String shortName) {
        // Turns a region code into a display name: the trimmed code becomes the country of a new
        // Locale whose language is the default locale's when the default country is CN and English
        // otherwise, and getDisplayCountry names it. A non-empty name then goes through
        // displayNameToChinaSpecialName, so a name containing "Taiwan" gains the "China " prefix.
        // An empty display name leaves the trimmed code; null or empty input is returned
        // unchanged.
        if (!TextUtils.isEmpty(shortName)) {
            final Locale locale = Locale.getDefault();
            Locale inLoc = locale.getCountry().equals("CN") ? locale : Locale.ENGLISH;
            shortName = shortName.trim();
            Locale nameLoc = new Locale(inLoc.getLanguage(), shortName);
            String displayName = nameLoc.getDisplayCountry();
            if (!TextUtils.isEmpty(displayName)) {
                shortName = displayNameToChinaSpecialName(displayName);
            }
        }
        return shortName;
    }

    /**
     * Judge if the current locale is Chinese.
     *
     * @return true if the country of current locale is China.
     */
    /**
     * Whether the string is a whole number as Integer.parseInt reads it, e.g. a feature position.
     */
    public static boolean isNumeric(String s) {
        // Any Integer.parseInt failure counts as false: null, "", " 5", "1.5" and values beyond
        // the int range such as "3000000000" all give false, while "-7" and "+7" give true.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the default locale's country is CN, HK or TW, whatever its language;
     * isChineseLocale below runs the same test.
     */
    public static boolean isChinaLocale() {
        boolean ifChina = false;
        final Locale locale = Locale.getDefault();
        if (locale.getCountry().equals("CN") || locale.getCountry().equals("HK") || locale.getCountry().equals("TW")) {
            ifChina = true;
        }

        return ifChina;
    }

    /**
     * Judge if the current locale is Chinese.
     *
     * @return true if the country of current locale is China.
     */
    public static boolean isChineseLocale() {
        boolean ifChina = false;
        final Locale locale = Locale.getDefault();
        if (locale.getCountry().equals("CN") || locale.getCountry().equals("HK") || locale.getCountry().equals("TW")) {
            ifChina = true;
        }

        return ifChina;
    }

    /**
     * Get the country name in short format, for backend server.
     * If the language settings are Chinese, this method shall receive
     * the Simplified Chinese country name and return the short name.
     *
     * @param longName The long country name.
     * @return The country name in short format, for backend server.
     */
    public static String getShortCountryName(String longName) {
        // Reverse of getLongCountryName: the "China"/"中国" prefix is stripped and the rest trimmed,
        // then ISO region codes are tried in order until one whose display name, built the same
        // way as in getLongCountryName, equals the text ignoring case. For example "China Taiwan"
        // is reduced to "Taiwan" before the search. The scan walks the ISO code list on every
        // call.
        if (!TextUtils.isEmpty(longName)) {
            longName = ChinaSpecialNameToDisplayName(longName);
            if (longName != null) {
                longName = longName.trim();
            }
            Log.v(TAG, "getShortCountryName " + longName);

            final Locale locale = Locale.getDefault();
            Locale inLoc = locale.getCountry().equals("CN") ? locale : Locale.ENGLISH;
            String[] countries = Locale.getISOCountries();
            for (String country : countries) {
                Locale nameLoc = new Locale(inLoc.getLanguage(), country);
                if (nameLoc.getDisplayCountry().equalsIgnoreCase(longName)) {
                    Log.v(TAG, "getShortCountryName = " + country + ": " + longName);
                    return country;
                }
            }
        }

        // No ISO code matched, or the input was null or empty: the stripped, trimmed name, or the
        // null or empty input itself, is returned instead of a code.
        return longName;
    }

    /**
     * Returns a new list holding the cached Product objects, so callers can add or remove entries
     * without touching the cache, though the Products themselves are shared; null until
     * setAllProducts has run or after notifyDataSetInvalidated.
     */
    public List<Product> getAllProducts() {
        return mAllProducts == null ? null : new ArrayList<Product>(mAllProducts);
    }

    /**
     * Strips a dot followed only by zeros at the very end: "12.00" and "12." give "12", while
     * "12.50" and "12.05" stay unchanged because the pattern needs nothing but zeros after the
     * dot. Null or empty input gives null.
     */
    public static String removeTrailingZero(String operand) {
        if (TextUtils.isEmpty(operand)) {
            return null;
        }

        String result = operand.replaceAll("\\.0*?$", "");
        return result;
    }

    /**
     * Loads every Product row from the database. An empty table gives null rather than an empty
     * list, and a DbException from the query is printed and also leaves null, so callers must
     * check for null.
     */
    private static List<Product> getProductsFromDB() {
        Log.d(TAG, "getProductsFromDB");
        DbManager db = XutilDBEnv.getDb();
        List<Product> listP = null;
        try {
            listP = db.selector(Product.class).findAll();
            if (listP != null && listP.size() != 0) {
                for (int i = 0; i < listP.size(); i++) {
                    // restore the list fields from their stored string forms
                    Product product = listP.get(i);
                    product.String2CountryList();
                    product.String2NetworkModeList();
                    product.String2DescriptionLang();
                    product.String2NameLang();
                    product.String2ModelList();
                }
            } else {
                listP = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return listP;
    }

    /**
     * Synchronous counterpart of UpdateProductsAsyncTask with orderOrCancel true: for a promotion
     * product, remainPerDevice drops by quantity in the database, then all products are reloaded
     * and pushed through setAllProducts. Regular products and unknown ids change nothing. Any
     * exception is printed and swallowed; if the reload yields null, setAllProducts throws, the
     * catch absorbs it, and the cache keeps its previous contents although the database row
     * changed.
     */
    public void orderProduct(String productId, int quantity) {
        LogUtil.d(TAG, "orderProduct, productId " + productId);
        List<Product> allproducts = null;
        DbManager db = XutilDBEnv.getDb();
        try {
            Product product = db.findByColumn(Product.class, "id", productId);
            if (product != null && product.isPromotion()) {
                LogUtil.d(TAG, "orderProduct, substract the quantity " + quantity);
                // Example: remainPerDevice 3 and quantity 1 store 2; reaching 0 makes
                // setAllProducts drop the promotion from the cache on reload and keep the regular
                // product it replaced.
                product.setRemainPerDevice(product.getRemainPerDevice() - quantity);
                db.update(product, "remainPerDevice");
                allproducts = getProductsFromDB();

                setAllProducts(allproducts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of orderProduct that gives quantity back to a promotion's remainPerDevice, e.g. 0
     * plus 1 stores 1, so the promotion reappears in the cache and again hides its original
     * product.
     */
    public void cancelOrderProduct(String productId, int quantity) {
        LogUtil.d(TAG, "cancelOrderProduct, productId " + productId);
        List<Product> allproducts = null;
        DbManager db = XutilDBEnv.getDb();
        try {
            Product product = db.findByColumn(Product.class, "id", productId);
            if (product != null && product.isPromotion()) {
                LogUtil.d(TAG, "cancelOrderProduct, add the quantity " + quantity);
                product.setRemainPerDevice(product.getRemainPerDevice() + quantity);
                db.update(product, "remainPerDevice");
                allproducts = getProductsFromDB();

                setAllProducts(allproducts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a new product list into the cache and tells observers. The list passed in is edited
     * in place: a promotion whose remainPerDevice is 0 is removed, and a promotion still available
     * removes the product whose id equals its originProductId. Example: [A, P(origin A, remain 2),
     * B] becomes [P, B]; with remain 0 it becomes [A, B]. A null argument throws
     * IllegalArgumentException.
     */
    public void setAllProducts(List<Product> products) {
        if (products == null) {
            throw new IllegalArgumentException("the arguments of products cannot be null.");
        }

        // Remove promotion items when the remain quantity is 0.
        List<Product> backupProducts = new ArrayList<Product>(products);
        // Looping over the copy lets products shrink during the loop without a
        // ConcurrentModificationException; the inner search below runs on products, so it sees
        // removals made earlier in the loop.
        for (Product product : backupProducts) {
            if (product.isPromotion()) {
                if (product.getRemainPerDevice() == 0) {
                    LogUtil.d(TAG, "setAllProducts, remove product " + product.getId());
                    products.remove(product);
                } else {
                    // Only a remainPerDevice of exactly 0 hides a promotion, so a negative count
                    // is handled like an available one. When no product carries the origin id,
                    // originalProduct stays null and remove(null) leaves the list unchanged unless
                    // it holds a null element.
                    Product originalProduct = null;
                    for (Product p : products) {
                        if (p.getId().equals(product.getOriginProductId())) {
                            originalProduct = p;
                            break;
                        }
                    }
                    products.remove(originalProduct);
                    LogUtil.d(TAG, "setAllProducts, remove original product " + product.getOriginProductId());
                }
            }
        }

        // The cache gets its own copy, so later edits to the caller's list do not reach it.
        mAllProducts = new ArrayList<Product>(products);
        notifyDataSetChanged();
    }

    /**
     * Builds one cursor row per cached product, with the product's countries as long names joined
     * by ", " and the price prefixed with "￥". With a filter, only country names containing the
     * trimmed text (case-sensitive) are listed, but every product still gets a row, possibly with
     * an empty country column. Returns null when the cache is null or empty.
     */
    public Cursor makeCursorFromAllProducts(String nameFilterText) {
        if (mAllProducts == null || mAllProducts.size() == 0) {
            return null;
        }

        if (!TextUtils.isEmpty(nameFilterText)) {
            nameFilterText = nameFilterText.trim();
        }

        final String[] productInfoColumns = {"_id", COLUMN_PRODUCT_ID, COLUMN_COUNTRY,
                COLUMN_PRICE};

        // make cursor from name filter of all countries
        MatrixCursor cursor = new MatrixCursor(productInfoColumns);

        int rowId = 0;
        for (Product product : mAllProducts) {

            // toArray copies the country codes into a new array, so overwriting entries with long
            // names leaves the product's own list untouched.
            final String[] countryNamesShort = product.getCountryList().toArray(new String[0]);
            StringBuilder countryNamesStringBuilder = new StringBuilder();
            for (int i = 0; i < countryNamesShort.length; i++) {
                countryNamesShort[i] = getLongCountryName(countryNamesShort[i]);
                if (!TextUtils.isEmpty(nameFilterText)) {
                    if (countryNamesShort[i].contains(nameFilterText)) {
                        countryNamesStringBuilder.append(countryNamesShort[i] + ", ");
                    }
                } else {
                    countryNamesStringBuilder.append(countryNamesShort[i] + ", ");
                }
            }

            final String countriesStr = countryNamesStringBuilder.toString();
            // Drops the ", " appended after the last name: "Japan, Korea, " becomes "Japan,
            // Korea"; an empty string is left alone so the substring end never goes negative.
            final String tempCountriesStr = countriesStr.length() == 0 ? countriesStr
                    : countriesStr.substring(0, countriesStr.length() - 2);
            cursor.addRow(new Object[]{
                    rowId,
                    product.getId(),
                    tempCountriesStr,
                    "￥" + product.getPrice()});
            rowId++;
        }

        return cursor;
    }

    /**
     * Return a cursor with one row per country, holding the cheapest product for that country.
     *
     * @param nameFilterText Optional filter on the country name.
     * @return The cursor, or null if there are no products.
     */
    public Cursor getCursorForServiceList(@Nullable String nameFilterText) {
        // Builds one row per country across all cached products, each row naming the cheapest
        // product for that country. Long country names key a TreeMap ordered by the default
        // Collator, so rows come out in locale collation order, except under HK or TW locales
        // where they are re-sorted by romanized pinyin. The optional filter keeps names containing
        // the trimmed text, ignoring case. Returns null when the cache is null or empty.
        Log.v(TAG,"getCursorForServiceList ");
        if (mAllProducts == null || mAllProducts.size() == 0) {
            return null;
        }

        if (!TextUtils.isEmpty(nameFilterText)&&nameFilterText!=null) {
            nameFilterText = nameFilterText.trim();
        }

        final Collator sCollator = Collator.getInstance();
        // Mutable running minimum for one country: the lowest price seen so far, plus the quantity
        // unit and id of the product offering it.
        class CountryMapValue {
            float price;//the min value in mAllproduct list.
            String type;
            String productId;

            public CountryMapValue(float price, String type,String productId) {
                this.price = price;
                this.type = type;
                this.productId = productId;
            }
        }
        // The Collator-ordered map keeps one entry per long name and iterates in the locale's
        // alphabetical order, which becomes the default row order.
        Map<String, CountryMapValue> countryMap = new TreeMap<String, CountryMapValue>(sCollator);
        for (Product product : mAllProducts) {
            for (String shortName : product.getCountryList()) {
                String longName = getLongCountryName(shortName);
                CountryMapValue tp = countryMap.get(longName);
                float productPrice = 0f;
                // An empty price counts as 0, which makes that product the cheapest for its
                // countries; a non-numeric price throws NumberFormatException out of this method.
                if (!TextUtils.isEmpty(product.getPrice())) {
                    productPrice = Float.valueOf(product.getPrice());
                }
                if (tp == null) {
                    countryMap.put(longName, new CountryMapValue(productPrice, product.getQuantityUnit(),product.getId()));
                } else {
                    // Only a strictly lower price replaces the entry, so on equal prices the
                    // product met first in the cache keeps the row. Example: prices 30, 20, 20 for
                    // one country keep the first 20.
                    if (tp.price > productPrice) {
                        tp.price = productPrice;
                        tp.type = product.getQuantityUnit();
                        tp.productId = product.getId();
                    }
                }
            }
        }

        final String[] productInfoColumns = {"_id", COLUMN_PRODUCT_ID, COLUMN_TYPE, COLUMN_COUNTRY,
                COLUMN_PRICE, COLUMN_ROMAN_PINYIN};
        MatrixCursor cursor = new MatrixCursor(productInfoColumns);

        Locale locale = Locale.getDefault();
        LogUtil.d("getCursorForServiceList: current locale is " + locale.getCountry());
        List<Map.Entry<String, CountryMapValue>> list = new ArrayList<Map.Entry<String, CountryMapValue>>(countryMap.entrySet());
        // Under HK or TW the collation order is replaced by comparing getRomanPinYinString of the
        // keys with String.compareTo, a plain character-code comparison of the lower-cased pinyin.
        if (locale.getCountry().equals("HK") || locale.getCountry().equals("TW")) {
            Collections.sort(list,
                    new Comparator<Map.Entry<String, CountryMapValue>>() {

                        @Override
                        public int compare(Map.Entry<String, CountryMapValue> lhs,
                                           Map.Entry<String, CountryMapValue> rhs) {
                            String pinyin1 = getRomanPinYinString(lhs.getKey());
                            String pinyin2 = getRomanPinYinString(rhs.getKey());
                            return pinyin1.compareTo(pinyin2);
                        }
                    });
        }
        int rowId = 0;
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, CountryMapValue> tempCountry = list.get(i);
            String countryName = tempCountry.getKey();

            // Both sides are lower-cased with the default locale before the substring test, so
            // "jap" matches "Japan". The price column shows the float as text, e.g. "￥20.0", and
            // the type column goes through getDisplayQuantityUnit.
            if (TextUtils.isEmpty(nameFilterText)
                    || countryName.toLowerCase().contains(nameFilterText.toLowerCase())) {
                cursor.addRow(new Object[]{
                        rowId, tempCountry.getValue().productId, getDisplayQuantityUnit(tempCountry.getValue().type),
                        countryName,
                        "￥" + tempCountry.getValue().price,
                        getRomanPinYinString(countryName)});
                LogUtil.d("add rows: id  is "+tempCountry.getValue().productId + " countryName is  "+countryName + " pinyin is  "+getRomanPinYinString(countryName));
                rowId++;
            }
        }

        Log.v(TAG, "add rows " + cursor.getCount());
        return cursor;
    }

    /**
     * return spell string of given Chinese character
     *
     * @param str Chinese character string.
     * @return spelling string for given word.
     */
    public static String getRomanPinYinString(String str) {
        // Joins each HanziToPinyin token's target when its type is 2 and its source otherwise,
        // then lower-cases the whole result; getCursorForServiceList uses it as the pinyin sort
        // key and column. When no tokens come back the input is returned unchanged and not
        // lower-cased.
        Log.v(TAG, "getRomanPinYinString, string = " + str);
        final ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin
                .getInstance().get(str);
        if (tokens != null && tokens.size() > 0) {
            final StringBuilder pinyinStrBuilder = new StringBuilder();
            for (HanziToPinyin.Token token : tokens) {
                // type 2 is a pinyin token
                if (2 == token.type) {

                    pinyinStrBuilder.append(token.target);
                } else {
                    pinyinStrBuilder.append(token.source);
                }
            }

            return pinyinStrBuilder.toString().toLowerCase();
        }
        Log.v(TAG, "getRomanPinYinString null token");
        return str;
    }

    /**
     * Judge if there are products for the selected country.
     *
     * @param countryDisplayName The selected country display name.
     */
    public boolean ifExistProductForCountry(String countryDisplayName) {
        // True when some cached product lists the given name among its countries as rendered by
        // OrderUtil.getOrderDisplayCountryName. For products with several countries that string is
        // split on "," and each piece is compared exactly as split, without trimming; for a single
        // country the whole string is compared. An empty cache or empty name gives false.
        if (mAllProducts == null || mAllProducts.size() == 0
                || TextUtils.isEmpty(countryDisplayName)) {
            return false;
        }

        countryDisplayName = countryDisplayName.trim();

        List<Product> resultProduct = new ArrayList<Product>(mAllProducts);

        for (Product product : resultProduct) {
            final List<String> productCountries = product.getCountryList();
            final String countriesStr = OrderUtil.getOrderDisplayCountryName(productCountries);

            if (productCountries.size() > 1) {
                String[] countries = countriesStr.split(",");
                for (String country : countries) {
                    if (country.equals(countryDisplayName)) {
                        return true;
                    }
                }
            } else if (countriesStr.equals(countryDisplayName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the products for the given country.
     *
     * @param country It should be the long country name.
     * @return Products for this country.
     */
    public List<Product> getProductsForCountry(String country) {
        // Keeps the cached products whose getCountryList contains the trimmed argument exactly
        // (List.contains, so case and form must match the stored entries). Removal happens in a
        // second pass so the loop never edits the list it iterates. Returns an empty list when
        // nothing matches, and null for an empty cache or empty country.
        if (mAllProducts == null || mAllProducts.size() == 0 || TextUtils.isEmpty(country)) {
            return null;
        }

        country = country.trim();

        List<Product> resultProduct = new ArrayList<Product>(mAllProducts);
        List<Product> removedProduct = new ArrayList<Product>();
        for (Product product : resultProduct) {
            List<String> productCountries = product.getCountryList();
            if (!productCountries.contains(country)) {
                removedProduct.add(product);
            }
        }

        for (Product product : removedProduct) {
            resultProduct.remove(product);
        }

        return resultProduct;
    }

    /**
     * Get the product identified by the given product id.
     *
     * @param productId The product id.
     * @return The product.
     */
    public Product getProduct(String productId) {
        // Linear search of the cache returning the first product with an equal id, or null; the
        // cached object itself is returned, not a copy.
        if (mAllProducts == null || mAllProducts.size() == 0 || TextUtils.isEmpty(productId)) {
            return null;
        }

        for (Product product : mAllProducts) {
            if (product.getId().equals(productId)) {
                return product;
            }
        }

        return null;
    }

    /**
     * Get the product identified by the given product id in products.
     *
     * @return The product.
     */
    public static Product getProduct(List<Product> products,String productId) {
        // Same first-match id search over any given list, with null for a null or empty list, an
        // empty id, or no match.
        if (products == null || products.size() == 0 || TextUtils.isEmpty(productId)) {
            return null;
        }

        for (Product product : products) {
            if (product.getId().equals(productId)) {
                return product;
            }
        }

        return null;
    }

    /**
     * Get all the features.
     *
     * @param featureFilter The filter of selected feature.
     */
    public List<Product> getAllFeatureProducts(String featureFilter) {
        // Keeps the cached products whose feature string equals featureFilter exactly; products
        // with no feature are always dropped, so a null or empty filter gives an empty list. Null
        // only when the cache is null or empty.
        if (mAllProducts == null || mAllProducts.size() == 0) {
            return null;
        }

        List<Product> resultProduct = new ArrayList<Product>(mAllProducts);
        List<Product> removedProduct = new ArrayList<Product>();
        for (Product product : resultProduct) {
            String productFeature = product.getFeature();
            if (!TextUtils.isEmpty(productFeature) && productFeature.equals(featureFilter)) {
                continue;
            } else {
                removedProduct.add(product);
            }
        }

        for (Product product : removedProduct) {
            resultProduct.remove(product);
        }

        return resultProduct;
    }


    /**
     * Get all the features.
     *
     * @param featureFilter The filter of selected feature.
     */
    public static List<Product> getAllFeatureProducts(List<Product> products,String featureFilter) {
        // Static form of the same filter for an arbitrary list; the input list is copied, never
        // edited, and a null or empty list gives null.
        if (products == null || products.size() == 0) {
            return null;
        }

        List<Product> resultProduct = new ArrayList<Product>(products);
        List<Product> removedProduct = new ArrayList<Product>();
        for (Product product : resultProduct) {
            String productFeature = product.getFeature();
            if (!TextUtils.isEmpty(productFeature) && productFeature.equals(featureFilter)) {
                continue;
            } else {
                removedProduct.add(product);
            }
        }

        for (Product product : removedProduct) {
            resultProduct.remove(product);
        }

        return resultProduct;
    }

    /**
     * Get the number of all countries included in the given products. Repeated countries
     * will be removed in this method.
     *
     * @param products The products.
     * @return The number of all the countries in the products.
     */
    public static int getCountriesAreasNumbers(List<Product> products) {
        // Counts distinct entries by exact string: products covering [JP, KR] and [KR, TH] give 3,
        // while "JP" and "jp" would count twice. Products with a null country list are skipped.
        if (products == null || products.size() == 0) {
            return 0;
        }

        List<Product> resultProduct = new ArrayList<Product>(products);

        Set<String> countries = new HashSet<String>();
        for (Product product : resultProduct) {
            List<String> productCountries = product.getCountryList();
            if (productCountries != null) {
                for (String country : productCountries) {
                    countries.add(country);
                }
            }
        }

        return countries.size();
    }

    /**
     * Return if database function is enabled.
     *
     * @return return true if database is enabled.
     */
    public boolean isDatabaseEnabled() {
        // Always true; nothing in this class consults it.
        return true;
    }


    /**
     * according to parameter area,remove items in products that cannot be bought in target area
     *
     * @param products The given product list.
     * @param area     if area is null,return null;
     * @return the culled arrayList;
     */
    public static List<Product> removeNonTargetProduct(List<Product> products, String area) {
        // Edits the given list in place, removing every product not sold in area, and returns that
        // same list. A null list or null area gives null and leaves the list untouched.
        if (products == null || area == null) {
            return null;
        }
        // Walking backwards keeps the indexes of unvisited items valid after remove(i); a forward
        // loop would skip the item after each removal.
        for (int i = products.size() - 1; i >= 0; i--) {
            if (!judgeIfAvailable(products.get(i), area)) {
                products.remove(i);
            }
        }
        return products;
    }

    /**
     * True only when the product's country list holds area exactly, by equals; a null product or
     * area gives false.
     */
    public static boolean judgeIfAvailable(Product product, String area) {
        if (product == null || area == null) {
            return false;
        }
        List<String> countryList = product.getCountryList();
        return countryList.contains(area);
    }

    /*
    *Return the index of product whose price is min in given products
    * return -1 if receiving invalid params.
    * */

    public static int findMinPriceIndex(List<Product> products) {
        // Prices are parsed as floats on every comparison and "<=" moves the index on ties, so the
        // last of equal minimum prices wins: prices "30", "20", "20" give index 2. An empty or
        // null list gives -1; a null or non-numeric price throws.
        int index = -1;
        if (products != null && products.size() > 0) {
            index = 0;
            for (int i = 1; i < products.size(); i++) {
                if (Float.parseFloat(products.get(i).getPrice()) <= Float.parseFloat(products.get(index).getPrice())) {
                    index = i;
                }
            }
        }
        return index;
    }


    /**
     * Judge if it is time to get these products from network.
     * Timely product refreshing requires the interval of two reqeusts is greater than 24 hours.
     *
     * @return True if the interval of two requests is greater than 24 hours.
     */
    public boolean isTimeGetProductFromNetwork() {
        // True when no refresh time is stored (the -1 default) or at least 24 hours separate now
        // from the stored time. Because setProductLastUpdateTimeAtNow stores midnight of the
        // refresh day, the 24 hours count from that midnight: a refresh at 23:00 allows the next
        // one from just after the following midnight, about an hour later.
        boolean ifInterval = true;
        long millis = getProductLastUpdateTime(-1);
        if (millis != -1) {
            long currMillis = Calendar.getInstance().getTimeInMillis();
            if (currMillis - millis < 24 * 60 * 60 * 1000) {
                ifInterval = false;
            }
        }

        return ifInterval;
    }

    public void setProductLastUpdateTimeAtNow() {
        // Stores the start of today rather than the current instant: hour, minute and second are
        // zeroed while the millisecond field keeps its current value. Example: a call at
        // 15:42:10.250 stores 00:00:00.250 of the same day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis = calendar.getTimeInMillis();
        PreferencesUtils.putLong(mContext, PREFS_KEY_PRODUCT_LAST_UPDATE_TIME, timeMillis);
    }

    /**
     * Reads the stored refresh time, returning defaultValue when none has been saved.
     */
    public long getProductLastUpdateTime(long defaultValue) {
        return PreferencesUtils.getLong(mContext, PREFS_KEY_PRODUCT_LAST_UPDATE_TIME, defaultValue);
    }

    /**
     * Prefix the names of Hong Kong, Taiwan and Macau with "China " (English) or "中国" (Chinese).
     * Other names are returned unchanged.
     **/
    public String ChinaSpecialNameProcess(String name) {
        // Unlike displayNameToChinaSpecialName, this needs the whole name to match after
        // lower-casing and removing spaces: "Hong Kong", "HONGKONG" and "hong kong" all give
        // "China Hong Kong", while "Hong Kong SAR" is returned unchanged. The three Chinese names
        // gain "中国" with no space; null or empty gives null.
        String cnString = "中国";
        String enString = "China ";
        if (TextUtils.isEmpty(name))
            return null;
        String newName = name.toLowerCase().replace(" ", "");
        if (newName.equals("hongkong")) {
            newName = enString + "Hong Kong";
        } else if (newName.equals("taiwan")) {
            newName = enString + "Taiwan";
        } else if (newName.equals("macau")) {
            newName = enString + "Macau";
        } else if (newName.equals("香港") || newName.equals("台湾") || newName.equals("澳门")) {
            newName = cnString + newName;
        } else {
            newName = name;
        }
        return newName;
    }

    //Start distinguishing 3/4G rate request begin
    public static String getModeByCountry(String country)
    {
        // Looks up the network mode for a country code by reading every product from the database
        // on each call. A product's network mode list is read in step with its country list, so
        // the mode at position j belongs to the country at position j: countries [JP, KR] with
        // modes [m0, m1] give m1 for "kr". The first product with a non-null mode for that country
        // wins; no match gives "".
        String mode = "";
        try {
            Log.d(TAG, "3g/4g getModeByCountry country:" + country);
            List<Product> list = getProductsFromDB();

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    List<String> cList = list.get(i).getCountryList();
                    for (int j = 0; j < cList.size(); j++) {
                        if (cList.get(j).equalsIgnoreCase(country) &&
                                list.get(i).getNetworkModeList() != null &&
                                list.get(i).getNetworkModeList().size() != 0 &&
                                list.get(i).getNetworkModeList().get(j) != null) {
                            Log.d(TAG, "3g/4g product:" + list.get(i).getName() + " has country:"
                                    + country + "'s mode:" + list.get(i).getNetworkModeList().get(j));
                            mode = list.get(i).getNetworkModeList().get(j);
                            return mode;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index past the end of a mode list shorter than the country
            // list, ends the search; since a match returns at once, mode is still "" here.
            Log.d(TAG, e.toString());
        }
        return mode;
    }

    /**
     * Same positional lookup limited to products whose id equals productid. A product whose id
     * matches but whose lists hold no mode for the country lets the scan go on to later products.
     */
    public static String getModeByCountry(String productid, String country)
    {
        String mode = "";
        try {
            Log.d(TAG, "3g/4g getModeByCountryInOrder productid:" + productid);
            Log.d(TAG, "3g/4g getModeByCountryInOrder country:" + country);
            List<Product> list = getProductsFromDB();

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getId().equals(productid)) {
                        List<String> cList = list.get(i).getCountryList();
                        for (int j = 0; j < cList.size(); j++) {
                            if (cList.get(j).equalsIgnoreCase(country) &&
                                    list.get(i).getNetworkModeList() != null &&
                                    list.get(i).getNetworkModeList().size() != 0 &&
                                    list.get(i).getNetworkModeList().get(j) != null) {
                                Log.d(TAG, "3g/4g product:" + list.get(i).getName() + " has country:"
                                        + country + "'s mode:" + list.get(i).getNetworkModeList().get(j));
                                mode = list.get(i).getNetworkModeList().get(j);
                                return mode;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return mode;
    }

    //Start distinguishing 3/4G rate request end

    /**
     * Get the CP type of the given product, derived from the product id prefix.
     *
     * @param productId The product identity.
     * @return The CP type, or 0 if unknown.
     */
    public static int getProductCP(String productId) {
        // The prefix test is case-sensitive: an id starting "P263" gives CP_KIND_263, one starting
        // "PRET" gives CP_KIND_REDTEA, and "p263..." or any other id gives 0.
        if (productId.startsWith(CP_PREFIX_263)) {
            return CP_KIND_263;
        } else if (productId.startsWith(CP_PREFIX_REDTEA)) {
            return CP_KIND_REDTEA;
        } else {
            return 0;
        }
    }

    /**
     * Runs the order or cancel adjustment of a promotion's remainPerDevice off the main thread and
     * hands the reloaded list to the enclosing ProductUtil's setAllProducts on the main thread. It
     * is an inner class, so each task holds that instance and is created through it.
     */
    public class UpdateProductsAsyncTask extends AsyncTask<Void, Void, List<Product>> {

        String productId;
        int quantity;
        boolean orderOrCancel;

        public UpdateProductsAsyncTask(String productId, boolean orderOrCancel, int quantity) {
            this.productId = productId;
            this.orderOrCancel = orderOrCancel;
            this.quantity = quantity;
        }

        @Override
        protected List<Product> doInBackground(Void... params) {
            List<Product> allProducts = null;
            DbManager db = XutilDBEnv.getDb();
            try {
                // true subtracts quantity as orderProduct does, false adds it back as
                // cancelOrderProduct does; a missing or non-promotion product, a failed update or
                // an empty reload leaves allProducts null.
                if (orderOrCancel) {
                    Product product = db.findByColumn(Product.class, "id", productId);
                    if (product != null && product.isPromotion()) {
                        LogUtil.d(TAG, "UpdateProductsAsyncTask, substract the quantity " + quantity);
                        product.setRemainPerDevice(product.getRemainPerDevice() - quantity);
                        db.update(product, "remainPerDevice");
                        allProducts = getProductsFromDB();

                    }
                } else {
                    Product product = db.findByColumn(Product.class, "id", productId);
                    if (product != null && product.isPromotion()) {
                        LogUtil.d(TAG, "UpdateProductsAsyncTask, add the quantity " + quantity);
                        product.setRemainPerDevice(product.getRemainPerDevice() + quantity);
                        db.update(product, "remainPerDevice");
                        allProducts = getProductsFromDB();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return allProducts;
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            // A null result skips setAllProducts, which would otherwise throw, so the cache and
            // observers stay as they were.
            if (result != null) {
                setAllProducts(result);
            }
        }
    }
}
