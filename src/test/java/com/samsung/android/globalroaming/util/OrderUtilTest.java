/*
 * Checks OrderUtil and its helpers under Robolectric: conversion of server times from UTC to the
 * local zone, the end-time check, which preference values outlive PreferencesUtils.clear, and the
 * change notice for the boot flag. setUp calls OrderUtil.clearInstance and fixes the default zone
 * before each test, and tearDown restores the zone, so the expected times do not depend on the
 * machine the tests run on.
 */
package com.samsung.android.globalroaming.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OrderUtilTest {
    /**
     * Read when the instance is created, before setUp changes the default, so tearDown can put the
     * machine's zone back.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OrderUtil.clearInstance();
        // Asia/Shanghai is UTC+8 with no daylight saving, which the expected strings in the first
        // test rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Order orderEndingIn(long millis) {
        // Written in UTC from the current clock, so the end lies millis from now: negative for an
        // order already over.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Order order = new Order();
        order.setEndTime(utc.format(new Date(System.currentTimeMillis() + millis)));
        return order;
    }

    @Test
    public void serverTimesAreShownInLocalTimeAndDecideWhetherAnOrderIsOver() {
        // 16:30 UTC plus eight hours is 00:30 on the next day; a null pattern gives the yyyy-MM-dd
        // HH:mm:ss form, a given pattern formats the converted time.
        assertEquals("2024-03-02 00:30:00", TimeUtils.getStringFromUTC("2024-03-01 16:30:00", null));
        assertEquals("2024/03/02", TimeUtils.getStringFromUTC("2024-03-01 16:30:00", "yyyy/MM/dd"));

        // An end one minute in the past counts as over; one an hour ahead does not.
        assertTrue(OrderUtil.isOrderOverEndTime(orderEndingIn(-60000)));
        assertFalse(OrderUtil.isOrderOverEndTime(orderEndingIn(3600000)));
    }

    @Test
    public void resettingRoamingDataKeepsTheAcceptedTerms() {
        OrderUtil orderUtil = OrderUtil.getInstance(app);
        // Four values are written before clear: the persist-kind boolean is expected to remain,
        // the boot flag to read true again though it was set false, and the receipt and unsynced
        // order ids to be gone.
        PreferencesUtils.putPersistBoolean(app, "key_start_data_flow_never_pop", true);
        orderUtil.setHandledBootCompleted(false);
        orderUtil.setBillingPaymentReceit("receipt");
        PreferencesUtils.saveUnSyncOrderId(app, "ORD-1");

        PreferencesUtils.clear(app);

        assertTrue(PreferencesUtils.getPersistBoolean(app, "key_start_data_flow_never_pop", false));
        assertTrue(orderUtil.isHandledBootCompleted());
        assertNull(orderUtil.getBillingPaymentReceit());
        assertTrue(PreferencesUtils.getUnSycOrderList(app).isEmpty());
    }

    @Test
    public void theBootHandledFlagReachesTheRegisteredListener() {
        final List<String> keys = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                keys.add(key);
            }
        };
        // Registered before the write, so the write is a change it is told of.
        OrderUtil.getInstance(app).registerListenerForBootCompletedPrefs(listener);

        OrderUtil.getInstance(app).setHandledBootCompleted(true);

        // The first key the listener receives is expected to be the boot flag's preference key.
        assertEquals("prefs_key_handle_bootcompleted", keys.get(0));
    }
}
