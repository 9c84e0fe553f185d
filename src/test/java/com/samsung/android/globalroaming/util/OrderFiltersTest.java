/*
 * Builds one list of orders that differ in status, payment time, end time and whether they carry a
 * product, then checks which orders each of four OrderUtil filters returns and in what order. The
 * helper order() both creates an order and appends it to the shared list, so every filter sees
 * every order made in the test, including those never bound to a variable.
 */
package com.samsung.android.globalroaming.util;

import static org.junit.Assert.assertEquals;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OrderFiltersTest {
    /**
     * Filled only by order(); JUnit makes a new instance for each test method, so each test starts
     * with it empty.
     */
    private final List<Order> all = new ArrayList<Order>();

    /** An order as the server lists it: times in GMT, paid when paidAt is not empty. */
    private Order order(String id, String status, String paidAt, long endsInMillis, boolean withProduct) {
        // The end time is formatted in GMT from the current clock: endsInMillis of 3600000 gives
        // one hour ahead of now, -3600000 one hour behind.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Order order = new Order();
        order.setOrderId(id);
        order.setStatus(status);
        order.setPaymentTime(paidAt);
        order.setEndTime(gmt.format(new Date(System.currentTimeMillis() + endsInMillis)));
        // withProduct false leaves the product null, the case the act-no-product order covers.
        order.setProduct(withProduct ? new OrderProduct() : null);
        all.add(order);
        return order;
    }

    @Test
    public void theMyOrdersSectionsAndTheHistoryTakeTheirOrdersByStatusPaymentAndEndTime() {
        // One hour in milliseconds: +hour makes an order still running, -hour one whose end time
        // has passed.
        long hour = 3600000;
        Order olderActive = order("act-1", "ACT", "2026-01-01 10:00:00", hour, true);
        Order newerActive = order("act-2", "ACT", "2026-01-02 10:00:00", hour, true);
        // Orders not bound to a variable are ones the exact lists below expect no filter to
        // return.
        order("act-ended", "ACT", "2026-01-01 10:00:00", -hour, true);
        order("act-no-product", "ACT", "2026-01-01 10:00:00", hour, false);
        Order paid = order("paid", "ORD", "2026-01-01 10:00:00", hour, true);
        Order unpaid = order("unpaid", "ORD", "", hour, true);
        order("unpaid-late", "ORD", "", -hour, true);
        Order usedUp = order("used-up", "TER", "2026-01-01 10:00:00", hour, true);
        Order overdue = order("overdue", "OVD", "", -hour, true);
        Order refunding = order("refunding", "RFI", "2026-01-01 10:00:00", hour, true);
        order("cancelled", "CAN", "", hour, true);

        // The expected lists are compared whole, so both membership and order count: the running
        // ACT orders come with the later payment time first, and usedUp, overdue and refunding in
        // the order they were added.
        assertEquals(Arrays.asList(newerActive, olderActive), OrderUtil.getAllActivatedOrder(all));
        assertEquals(Arrays.asList(paid), OrderUtil.getALLReadToActivateOrder(all));
        assertEquals(Arrays.asList(unpaid), OrderUtil.getAllReservedOrder(all));
        assertEquals(Arrays.asList(usedUp, overdue, refunding), OrderUtil.getAllOVerdueAndRefundOrder(all));
    }
}
