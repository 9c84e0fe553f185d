/*
 * Serves a read-only cursor of cached products for one country, read from the local database
 * through DbManager. query treats the selection string as a country key matched as a substring
 * against each product's country-list JSON, not as an SQL clause. Rows are ordered with promotions
 * first and the rest by ascending price, and products lacking a name or price are skipped. insert,
 * update, delete and getType change nothing and return null or 0.
 */
package com.samsung.android.globalroaming.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoProvider extends ContentProvider{

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int PACKAGE = 1;

	private static final String PATH = "PackageInfoProvider";

	private static final String AUTHORITIES = "com.samsung.android.globalroaming.provider";

    private static final String  COUNTRY_LIST="country_list";

    private static final String  IS_PROMOTION="is_promotion";

    private static final String  IS_BANNER="is_banner";

	private static final String  PRODUCT_ID = "product_id";

	private static final String NAME = "name";

	private static final String QUANTITY_UNIT = "quantity_unit";

    private static final String S_FORM = "sform";

    private static final String ORIGIN_PRICE = "origin_price";

    private static final String PRICE = "price";

    private static final String BANNER_CONTENT_URL = "banner_content_url";

	public PackageInfoProvider() {
	}

	static {
		sURIMatcher.addURI(AUTHORITIES, PATH, PACKAGE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		final int match = sURIMatcher.match(uri);

        // Row arrays below follow this column order; index 7 is price, which the sorting step
        // reads back.
        String[] ALL_COLUMNS = new String[] {IS_BANNER, PRODUCT_ID, NAME, QUANTITY_UNIT, IS_PROMOTION, S_FORM, ORIGIN_PRICE, PRICE,
                COUNTRY_LIST,BANNER_CONTENT_URL};

        MatrixCursor cursor = new MatrixCursor(ALL_COLUMNS);

		switch (match) {
		case PACKAGE:
			try {
				DbManager dbManager = XutilDBEnv.getDb();
                List<Product> allProductList = dbManager.findAll(Product.class);

                //fetch the selected country related productList
                List<Object[]> selectCountryProducts = new ArrayList<Object[]>();
                // A null selection or an empty product table yields an empty cursor.
                if (null != selection && allProductList.size() > 0) {
                    int promotionIndex = 0;
                    for (Product myProduct : allProductList) {
                        // Plain substring test on the JSON text, so any product whose country list
                        // contains the selection characters is included.
                        if (myProduct.getCountryListJsonString().contains(selection)) {
                            //only showing packages that have a name and a price
                            String name = myProduct.getName();
                            if (ProductUtil.isChinaLocale()) {
                                name = myProduct.String2NameLang().getZhCN();
                                if (TextUtils.isEmpty(name)) {
                                    name = myProduct.getName();
                                }
                            }
                            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(myProduct.getPrice())) {
                                continue;
                            }

                            //join the country list with ';'
                            List<String> countrylist = myProduct.String2CountryList();
                            // Joins the list with ';' and then strips the last separator, e.g.
                            // ["A","B"] becomes "A;B"; an empty list gives "".
                            StringBuilder s_countrylist = new StringBuilder();
                            for (int i = 0; i < countrylist.size(); i++) {
                                s_countrylist.append(countrylist.get(i));
                                s_countrylist.append(";");
                            }
                            if (s_countrylist.length() > 0) {
                                s_countrylist.replace(s_countrylist.length() - 1, s_countrylist.length(), "");
                            }

                            int position = 0;
                            boolean isPromotion;
                            //promotion: add the head
                            if (myProduct.isPromotion()) {
                                isPromotion = true;
                                promotionIndex ++;
                                //non-promotion: sort by price, the cheaper the frontward
                            } else {
                                isPromotion = false;
                                position = selectCountryProducts.size();
                                // Scans past the promotions for the first row priced higher and
                                // inserts before it; e.g. with prices 5 and 9 already listed,
                                // price 7 goes between them, and equal prices keep arrival order.
                                for (int i = promotionIndex; i < selectCountryProducts.size(); i++) {
                                    float priceIndex = Float.valueOf(selectCountryProducts.get(i)[7].toString());
                                    float priceProduct = Float.valueOf(myProduct.getPrice());
                                    if (priceIndex > priceProduct) {
                                        position = i;
                                        break;
                                    }
                                }
                            }
                            // is_banner and sform are always false and banner_content_url is empty
                            // for these rows.
                            selectCountryProducts.add(position, new Object[]{
                                    false,
                                    myProduct.getId(),
                                    name,
                                    StringUtil.getValidString(myProduct.getQuantityUnit()),
                                    isPromotion,
                                    false,
                                    StringUtil.getValidString(myProduct.getOriginPrice()),
                                    myProduct.getPrice(),
                                    s_countrylist,
                                    ""
                            });
                        }
                    }

                    // Rows are copied into the cursor only after the whole scan, so an exception
                    // during the scan leaves the cursor without rows.
                    for (int i= 0; i < selectCountryProducts.size(); i ++){
                        cursor.addRow(selectCountryProducts.get(i));
                    }
                }

			} catch (Exception e) {
				// Any failure, such as a price that Float.valueOf cannot parse, still returns the
				// cursor, with columns only.
				e.printStackTrace();
			}
			break;

		default:
			break;

		}
		return cursor;
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		sURIMatcher.match(uri);

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

    static class StringUtil {

        static boolean isEmpty(String str){
            // Treats null and "" alike as empty.
            return null == str || str.length() == 0;
        }

        static String getValidString(String s){
            return (s == null) ? "":s;
        }

    }
}
