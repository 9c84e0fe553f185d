/*
 * Drives VirtualSimSettingActivity under Robolectric through its slot radio buttons, dialogs and
 * OK button, then reads the chosen slot back from the activity's result. Each test starts the
 * screen with chooser and changes the shadowed subscription, telephony or system settings state,
 * either before the start or between lifecycle steps. It then checks card labels and radio state
 * by view id. answer ties each click to the dialog that click must open: it asserts the dialog's
 * title before pressing a button, then drains the main looper so the click's handlers have run
 * before the next assertion.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Device;

/**
 * The virtual SIM slot chooser on the phone of Device: two slots with SIMs of China Mobile
 * and China Unicom on 4G. Its callers pass the 1-based slot of the virtual SIM (0: none) and read
 * the chosen 0-based slot from the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class VirtualSimSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the views are bound before a test reads them; the
     * tests pass 0 or 1 as the virtual slot.
     */
    private ActivityController<VirtualSimSettingActivity> chooser(int virtualSlot) {
        return Robolectric.buildActivity(VirtualSimSettingActivity.class,
                new Intent(app, VirtualSimSettingActivity.class).putExtra("extra_virtual_slot", virtualSlot)).setup();
    }

    private static String text(Activity a, int id) {
        // The cast is unchecked, so an id that is not a TextView fails with a ClassCastException
        // rather than an assertion.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    /** Taps a button of the dialog last shown, which must have this title. */
    private static void answer(String title, int button) {
        // getLatestAlertDialog returns the newest dialog shown anywhere in the test, so the
        // showing and title checks keep a stale dialog from being pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // The button click posts its work to the main looper; idling runs that work so the
        // following asserts see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEmptySlotIsPreselectedAndPickingTheOccupiedOneIsTurnedBack() {
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        // Only the subscription in slot 0 stays active, so slot 1 becomes empty: the right card is
        // labelled as having no SIM and is preselected.
        shadowOf(subscriptions).setActiveSubscriptionInfos(subscriptions.getActiveSubscriptionInfoForSimSlotIndex(0));
        // Virtual slot 0 means no virtual SIM is in use yet.
        VirtualSimSettingActivity screen = chooser(0).get();

        assertEquals("China Mobile", text(screen, R.id.id_virtual_setting_card_layout_left_operator));
        assertEquals("4G/3G/2G", text(screen, R.id.id_virtual_setting_card_layout_left_detail_style));
        assertEquals(app.getString(R.string.sim_duty_all), text(screen, R.id.id_virtual_setting_card_layout_left_detail_duty));
        assertEquals(app.getString(R.string.sim_label_no_sim), text(screen, R.id.id_virtual_setting_card_layout_right_label));
        assertTrue(checked(screen, R.id.id_radio_right));

        screen.findViewById(R.id.id_radio_left).performClick();
        // Picking the occupied left slot opens the spare-slot dialog; confirming it still leaves
        // the right radio checked, so the pick is turned back.
        answer(app.getString(R.string.title_spare_slot_selected), DialogInterface.BUTTON_POSITIVE);
        assertTrue(checked(screen, R.id.id_radio_right));
        assertFalse(checked(screen, R.id.id_radio_left));

        // an empty slot is not ready: taken without asking
        screen.findViewById(R.id.id_virtual_setting_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // -9 is the fallback, so a missing extra can't pass; 1 is the 0-based index of the right,
        // empty slot.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra(VirtualSimSettingActivity.EXTRA_ACTIVATE_SLOT, -9));
    }

    @Test
    public void aSlotThatIsOffSendsToTheSimSettingsAndAReadyOneIsConfirmed() {
        // Turns the second phone off through a system setting, leaving only slot 0 on. With the
        // 1-based virtual slot 1, the virtual SIM sits in slot 0 and shows on the left card with
        // the data duty.
        Settings.System.putInt(app.getContentResolver(), "SEM_PHONE2_ON", 0);
        ActivityController<VirtualSimSettingActivity> controller = chooser(1);
        VirtualSimSettingActivity screen = controller.get();

        // the virtual SIM's slot, the only one on
        assertEquals(app.getString(R.string.label_virtual_card), text(screen, R.id.id_virtual_setting_card_layout_left_label));
        assertEquals(app.getString(R.string.sim_duty_data), text(screen, R.id.id_virtual_setting_card_layout_left_detail_duty));
        assertTrue(checked(screen, R.id.id_radio_left));

        screen.findViewById(R.id.id_radio_right).performClick();
        // Picking the switched-off right slot asks to enable it, and confirming starts the SIM
        // settings action instead of selecting the slot.
        answer(app.getString(R.string.title_check_slot_enable), DialogInterface.BUTTON_POSITIVE);
        assertEquals("settings.SIM_CARD_NETWORK", shadowOf(screen).getNextStartedActivity().getAction());

        // turned on there, the user comes back to it chosen
        Settings.System.putInt(app.getContentResolver(), "SEM_PHONE2_ON", 1);
        // Pausing and resuming reruns the screen's resume path, which reads the setting again and
        // now checks the right radio.
        controller.pause().resume();
        assertTrue(checked(screen, R.id.id_radio_right));
        screen.findViewById(R.id.id_virtual_setting_ok).performClick();
        // Unlike the empty slot in the first test, a slot that is on and ready asks for
        // confirmation before the result is set.
        answer(app.getString(R.string.virtual_setting_confirm_dialog_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra(VirtualSimSettingActivity.EXTRA_ACTIVATE_SLOT, -9));
    }

    @Test
    public void aSlotWithNoKnownNetworkShowsItsGenerationAsUnknown() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Only the telephony manager for subscription 2 reports an unknown network type; the right
        // card still takes its operator name from the Device stub.
        shadowOf(phone.createForSubscriptionId(2)).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        VirtualSimSettingActivity screen = chooser(0).get();

        assertEquals("China Unicom", text(screen, R.id.id_virtual_setting_card_layout_right_operator));
        assertEquals("Unknown", text(screen, R.id.id_virtual_setting_card_layout_right_detail_style));
    }
}
