/*
 * Exercises the app database through XutilDBEnv.getDb and the OrderUtil, ProductUtil and
 * VirtualImsiUtils helpers under Robolectric. setUp drops both singletons, so each test builds
 * them on its own fresh application. order and product build entities with just the fields the
 * assertions read. The tests cover replacement on save, chained selector conditions, a refused
 * duplicate batch that leaves the stored rows, and the virtual IMSI content provider read through
 * a content resolver.
 */
package com.samsung.android.globalroaming.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;

import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.ProductNameLang;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XutilDBEnvTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without clearing, a singleton could keep the context or cached rows from an earlier
        // test's application.
        OrderUtil.clearInstance();
        ProductUtil.clearInstance();
    }

    private static Order order(String orderId, String status, String productId) {
        OrderProduct product = new OrderProduct();
        product.setId(productId);
        product.setName("Japan 3 days");
        product.setCountryList(new ArrayList<String>(Collections.singletonList("JP")));
        product.setNameLang(new ProductNameLang());
        Order order = new Order();
        order.setOrderId(orderId);
        order.setStatus(status);
        order.setRenewable(true);
        order.setQuantity("2");
        order.setProduct(product);
        return order;
    }

    private static Product product(String id, String feature, boolean promotion, int remain) {
        Product product = new Product();
        product.setId(id);
        product.setName("name " + id);
        product.setPrice("10");
        product.setFeature(feature);
        product.setIsPromotion(promotion);
        product.setRemainPerDevice(remain);
        return product;
    }

    @Test
    public void ordersSavedByOrderUtilReloadWithTheirProductsAndReplaceOldRows() throws DbException {
        OrderUtil.getInstance(app).saveToDB(Arrays.asList(order("ORD-1", "ACT", "P1"), order("ORD-2", "ORD", "P2")));
        // The second save replaces the first: only ORD-3 remains afterwards, and the product row
        // of P1 is gone as well.
        OrderUtil.getInstance(app).saveToDB(Collections.singletonList(order("ORD-3", "ORD", "P3")));

        DbManager db = XutilDBEnv.getDb();
        List<Order> orders = db.selector(Order.class).findAll();
        assertEquals(1, orders.size());
        Order stored = orders.get(0);
        assertEquals("ORD-3", stored.getOrderId());
        // Only the nested product had its id set, so saving copies that id into the order's own
        // product id.
        assertEquals("P3", stored.getProductId());
        assertTrue(stored.isRenewable());
        assertEquals("2", stored.getQuantity());
        OrderProduct product = db.findByColumn(OrderProduct.class, "id", "P3");
        assertEquals("Japan 3 days", product.getName());
        assertNull(db.findByColumn(OrderProduct.class, "id", "P1"));
    }

    @Test
    public void orderingAPromotionUpdatesOnlyItsRemainingCount() throws DbException {
        DbManager db = XutilDBEnv.getDb();
        // P1 is not a promotion and has a remaining count of -1; P2 is a promotion with a
        // remaining count of 5.
        db.saveBindingIdDeleteOldandCreateNew(Arrays.asList(product("P1", "HC", false, -1), product("P2", null, true, 5)));

        // Ordering 2 of P2 gives 5 - 2 = 3. The name and promotion flag stay as saved, and the
        // helper's getProduct also returns 3.
        ProductUtil.getInstance(app).orderProduct("P2", 2);

        Product stored = db.findByColumn(Product.class, "id", "P2");
        assertEquals(3, stored.getRemainPerDevice());
        assertEquals("name P2", stored.getName());
        assertTrue(stored.isPromotion());
        assertEquals(3, ProductUtil.getInstance(app).getProduct("P2").getRemainPerDevice());
    }

    @Test
    public void featuredProductsAreFoundByNotNullAndInConditions() throws DbException {
        DbManager db = XutilDBEnv.getDb();
        db.saveBindingIdDeleteOldandCreateNew(Arrays.asList(product("P1", "HC", false, -1),
                product("P2", null, false, -1), product("P3", "GP", false, -1), product("P4", "XX", false, -1)));

        // "<>" null drops P2 and "in" drops P4; only the AND of the two leaves exactly P1 and P3,
        // which the test expects in saved order.
        List<Product> featured = db.selector(Product.class)
                .where("feature", "<>", null)
                .where("feature", "in", Arrays.asList("HC", "GP"))
                .findAll();

        assertEquals(2, featured.size());
        assertEquals("P1", featured.get(0).getId());
        assertEquals("P3", featured.get(1).getId());
        // All four rows are stored, so the narrowing to two came from the conditions.
        assertEquals(4, db.selector(Product.class).count());
    }

    @Test
    public void aListWithDuplicateProductIdsIsRefusedAndTheStoredRowsStay() throws DbException {
        DbManager db = XutilDBEnv.getDb();
        db.saveBindingIdDeleteOldandCreateNew(Collections.singletonList(product("P1", "HC", false, -1)));

        try {
            // Both entries have id P7, so the call throws DbException, and the P1 row checked
            // below shows the old rows were not deleted.
            db.saveBindingIdDeleteOldandCreateNew(Arrays.asList(product("P7", null, false, -1), product("P7", null, false, -1)));
            fail("duplicate ids must be refused");
        } catch (DbException expected) {
        }

        List<Product> products = db.findAll(Product.class);
        assertEquals(1, products.size());
        assertEquals("P1", products.get(0).getId());
    }

    @Test
    public void virtualImsiProviderListsTheImsisMarkedAsVirtual() {
        // Registers the provider under its authority so resolver queries reach it.
        Robolectric.setupContentProvider(VirtualImsiContentProvider.class, VirtualImsiContentProvider.AUTHORITY);
        assertTrue(VirtualImsiUtils.addVirtualImsiToDB("460001234567890"));

        Cursor cursor = app.getContentResolver().query(VirtualImsiContentProvider.SOFTSIM_CONTENT_URI,
                new String[]{"_id", "imsi"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Column 1 is imsi, following the projection order.
        assertEquals("460001234567890", cursor.getString(1));
        cursor.close();

        VirtualImsiUtils.removeVirtualImsiFromDB("460001234567890");
        // After removal, the same IMSI is no longer found.
        assertFalse(VirtualImsiUtils.checkIfImsiExist("460001234567890"));
    }
}
