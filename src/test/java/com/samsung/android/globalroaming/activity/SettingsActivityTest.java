package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;
import static stub.StartRun.assertShows;

import android.app.Application;
import android.os.SystemProperties;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ShortCutUtils;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Device;
import stub.StartRun;

/**
 * Settings run from the start host as a new user would: the user skips the intro, agrees,
 * and opens Settings from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartRun host = new StartRun("tap start_skip_btn", "tap Agree", "wait 1", "tap Settings");

    @Test
    public void entriesOpenTheirScreensAndTheAssistantReachesTheSettingsFragment() throws Exception {
        SystemProperties.set("bixby.supported", "true");
        String out = host.run("tap Notices", "back", "tap Help", "screen", "back",
                "tap About", "tap about_terms", "screen", "back", "back",
                "tap Order history", "back", "tap Feedback",
                "tap Customer service", "screen", "back", "assistant SettingsCallCustomerService", "screen", "back",
                "assistant SettingsVirtualSIMcard");
        SystemProperties.set("bixby.supported", "false");

        // the entries the Java only logs open their screens through the preference XML
        assertShows(after(out, "tap Notices"), "-> " + NotificationBoardActivity.class.getName());
        String[] screens = out.split("> screen\n");
        // help: the questions with their answers
        assertShows(screens[1], "activity " + HelpActivity.class.getName(), "\"" + app.getResources().getTextArray(R.array.help_questions)[0] + "\"",
                "\"" + app.getResources().getTextArray(R.array.help_answers)[0] + "\"");
        // about: its terms link
        assertShows(screens[2], "activity " + TermsConditionActivity.class.getName(), "\"" + app.getString(R.string.terms_condition_title) + "\"");
        assertShows(after(out, "tap Order history"), "-> " + OrderHistoryActivity.class.getName());
        // no feedback app on the phone: its page in the app store
        assertShows(after(out, "tap Feedback"), "component=com.sec.android.app.samsungapps/.Main",
                "S.GUID=com.samsung.android.voc");
        assertShows(screens[3], "#dial_number_chn\n    TextView \"400-555-0100\"", "#dial_number_int\n    TextView \"+86 400-555-0100\"");
        // the assistant finds the fragment under its tag: the same dialog, and the slot entry's state
        assertShows(after(out, "assistant SettingsCallCustomerService"), "assistant got: SUCCESS");
        assertShows(screens[4], "#dial_number_chn", "#dial_number_int");
        assertShows(after(out, "assistant SettingsVirtualSIMcard"), "assistant got: FAILURE", "IsEnabled=no");
    }

    @Test
    public void switchesAccountAndResetDoWhatTheirEntriesSay() throws Exception {
        final boolean[] payProtectionOff = new boolean[2];
        PreferencesUtils.saveUnSyncOrderId(app, "GR1");
        String out = host.run("tap Shortcut on Home screen", "tap Payment protection", "tap Payment protection",
                (Runnable) () -> payProtectionOff[0] = PreferencesUtils.getPersistBoolean(app, "key_pay_protection_disabled", true),
                "tap Account", "tap Payment protection", "screen",
                (Runnable) () -> payProtectionOff[1] = PreferencesUtils.getPersistBoolean(app, "key_pay_protection_disabled", false),
                "tap Reset data", "tap OK");

        assertTrue(ShortCutUtils.hasShortcut(app));
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().contains("SHORTCUT"))
                        .findFirst().get().getAction());
        // without an account on the phone the password can't be confirmed: protection stays on
        assertFalse(payProtectionOff[0]);
        // signed in through the account app, the password is confirmed and protection goes off
        assertShows(after(out, "screen"), "#summary \"traveller@example.com\"");
        assertTrue(payProtectionOff[1]);
        assertShows(after(out, "tap OK"), "toast: " + app.getString(R.string.reset_roaming_ok_prompt));
        assertTrue(PreferencesUtils.getUnSycOrderList(app).isEmpty());
        assertTrue(PreferencesUtils.getPersistBoolean(app, "key_start_data_flow_never_pop", false));
    }

    @Test
    public void virtualSimMovesToTheChosenSlotAndCanBeTurnedOff() throws Exception {
        final String[] imsi = new String[1];
        final int[] slotAfterTurnOff = new int[1];
        // a package bought and switched on in slot 1 (its order paid at the billing server)
        String out = host.run("back", "tap hot3", "tap btn_reserver_buy", (Runnable) () -> {
            Order order = OrderUtil.getInstance(app).getAllOrders().get(0);
            Device.server.billingResult(order.getOrderId(), true);
            imsi[0] = OrderSoftSimInfoUtils.getInstance(app).getOrderSoftSimInfoByOrderId(order.getOrderId()).mImsi;
            Device.softsim.enableSoftSIM(1, imsi[0]);
        }, "tap Store", "tap Settings", "tap Virtual SIM card", "tap id_radio_right", "tap id_virtual_setting_ok",
                "screen", "tap OK", "wait 6", "tap Turn off virtual SIM card", "screen", "tap OK", "screen",
                // on again in slot 2; this time the assistant turns it off
                (Runnable) () -> {
                    slotAfterTurnOff[0] = Device.softsim.getCurrentActiveSlot();
                    Device.softsim.enableSoftSIM(2, imsi[0]);
                    SystemProperties.set("bixby.supported", "true");
                }, "back", "tap Settings", "assistant TurnOffSRoamingService", "tap OK", "screen");
        SystemProperties.set("bixby.supported", "false");

        String[] screens = out.split("> screen\n");
        assertShows(screens[1], app.getString(R.string.virtual_setting_confirm_dialog_message, 2));
        // off in slot 1, and 5 s later on in slot 2
        String moved = out.substring(out.indexOf("> tap OK"), out.indexOf("> tap Turn off virtual SIM card"));
        assertShows(moved, "toast: " + app.getString(R.string.change_virtual_slot_to, 2));
        assertShows(screens[2], "#alertTitle \"" + app.getString(R.string.dialog_disable_current_softsim_title) + "\"");
        assertEquals(-1, slotAfterTurnOff[0]);
        String off = "\"" + app.getString(R.string.dialog_disable_current_softsim_title) + "\" [disabled]";
        assertShows(screens[3], "\"" + app.getString(R.string.label_virtual_card) + "\" [disabled]", off);
        assertEquals(-1, Device.softsim.getCurrentActiveSlot());
        assertShows(screens[4], "\"" + app.getString(R.string.label_virtual_card) + "\" [disabled]", off);
    }
}
