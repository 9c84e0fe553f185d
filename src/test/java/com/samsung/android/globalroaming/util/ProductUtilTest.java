/*
 * Checks that ProductUtil's service-list cursor, under a Taiwan default locale, holds one row per
 * country across the products and sorts the rows by the romanized name column. The locale is set
 * before the singleton is cleared and rebuilt, and tearDown restores the saved locale for later
 * tests.
 */
package com.samsung.android.globalroaming.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProductUtilTest {
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /**
     * Builds a product for the given country codes with a fixed quantity unit; the codes are
     * copied into an ArrayList so the list can be changed.
     */
    private static Product product(String id, String price, String... countries) {
        Product product = new Product();
        product.setId(id);
        product.setPrice(price);
        product.setQuantityUnit("PO");
        product.setCountryList(new ArrayList<String>(Arrays.asList(countries)));
        return product;
    }

    @Test
    public void theServiceListIsSortedByPinyinInTaiwan() {
        // Set before clearInstance and getInstance, so the instance the test uses is built under
        // this locale.
        Locale.setDefault(Locale.TAIWAN);
        ProductUtil.clearInstance();
        ProductUtil productUtil = ProductUtil.getInstance(RuntimeEnvironment.getApplication());
        productUtil.setAllProducts(new ArrayList<Product>(Arrays.asList(
                product("P1", "30", "JP", "US"), product("P2", "20", "GB", "FR", "JP"))));

        Cursor cursor = productUtil.getCursorForServiceList(null);

        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex(ProductUtil.COLUMN_ROMAN_PINYIN)) + " "
                    + cursor.getString(cursor.getColumnIndex(ProductUtil.COLUMN_PRODUCT_ID)));
        }
        // Two products with five country entries give four rows: JP, in both products, appears
        // once with P2, and the rows run in pinyin order.
        assertEquals(Arrays.asList("faguo P2", "meiguo P1", "riben P2", "yingguo P2"), rows);
    }
}
