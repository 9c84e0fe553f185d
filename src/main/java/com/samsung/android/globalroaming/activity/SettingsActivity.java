/*
 * A settings screen built on PreferenceActivity that places one GRPreferenceFragment, inflated
 * from an XML preference resource, as its whole content. The fragment sends preference clicks
 * through one listener keyed on preference keys. That listener records an event through
 * BaiDuBigDataSurvey, then opens activities or confirmation dialogs, while onResume reads the
 * slot, account, shortcut, pay-protection and notice state back into the preferences. Disabling
 * the soft SIM or moving it to another slot goes through SoftsimAdapter and OrderSoftSimInfoUtils,
 * whose listener callbacks refresh the preferences. The activity's static mainHandler, created in
 * its onCreate, and its progress dialog are shared with the fragment, which casts getActivity() to
 * reach them.
 */
package com.samsung.android.globalroaming.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.account.SamsungAccountHelper;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragment.FragmentMyOrder;
import com.samsung.android.globalroaming.fragmentevent.FragmentActionSPPRefreshMyOrder;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ShortCutUtils;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.globalroaming.widget.CustomServiceDialog;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Besides hosting the fragment, the activity owns the progress dialog shown during a slot switch,
 * persists the pay-protection result in onActivityResult, and exposes helpers that start other
 * activities.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Created on the first showInProgressDialog call and reused afterwards; it stays null until
     * then, which dismissInProgressDialog tolerates.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Static so the fragment's anonymous callbacks can post work to the main thread; each onCreate
     * replaces it with a new Handler bound to the main looper.
     */
    private static Handler mainHandler = null;
    /**
     * Tag under which onCreate adds the fragment; updateSoftSimStatusToDisable uses it to find the
     * fragment again through the FragmentManager.
     */
    public static final String GRPREFERENCE_TAG = "GRPreferenceFragment";


    /**
     * The status bar is set up before super.onCreate. mainHandler is assigned before the fragment
     * transaction, so the handler exists before any fragment code can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        configureActionBar();
        mainHandler = new Handler(getMainLooper());
        // replace on android.R.id.content puts the fragment in the activity's root content
        // container, and the tag given here is what later lookups rely on.
        getFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content,

                new GRPreferenceFragment(), GRPREFERENCE_TAG)
            .commit();

    }

    /**
     * When PlatformUtils.isSemDevice() is true the action bar's Up affordance is enabled;
     * otherwise a back_arrow ImageButton is looked up in the window and wired to onBackPressed.
     */
    private void setupActionBar() {
        if(PlatformUtils.isSemDevice()){
            // Show the Up button in the action bar.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }else{
            final ImageButton btn = (ImageButton) getWindow().findViewById(R.id.back_arrow);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * setDisplayOptions turns on home, Up and title together, and the following call clears the
     * home flag again, leaving the Up arrow and the title shown without the home icon.
     */
    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar!=null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Only results carrying request code 9 or 10 are examined; results for any other request code
     * are passed to super and nothing more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 || requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                // do success operation.
                PreferencesUtils.putPersistBoolean(this, "key_pay_protection_disabled", true);
                LogUtil.d("SP_KEY_PAY_PROTECTION : disable pay protect function!");
            } else {
                // do Fail operation.
                if (data != null) {
                    // Error extras are read only when the result came back with an Intent; with a
                    // null Intent nothing is logged for the failure.
                    String errorCode = data.getStringExtra("error_code");
                    String errorMessage = data.getStringExtra("error_message");
                    LogUtil.d("SP_KEY_PAY_PROTECTION : not to disable pay protect, Fail errorCode is " + errorCode + " errorMessage is  " + errorMessage);
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // The multi-pane layout is chosen only for screens that isXLargeTablet reports as
        // extra-large.
        return isXLargeTablet(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The mask keeps only the size bits of screenLayout; for example SCREENLAYOUT_SIZE_LARGE
        // (3) is below SCREENLAYOUT_SIZE_XLARGE (4) and yields false, while XLARGE yields true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }


    /**
     * Shared change listener. For the shortcut SwitchPreference, matched by key ignoring case, it
     * adds or removes the shortcut through ShortCutUtils using the application context. For any
     * other preference it writes a summary from the new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if(preference instanceof SwitchPreference
                    && preference.getKey().equalsIgnoreCase(preference.getContext().getString(R.string.key_control_shortcut))){
                Boolean createShortcut = ((Boolean) value).booleanValue();
                if(createShortcut){
                    ShortCutUtils.addShortcut(preference.getContext().getApplicationContext());
                }else{
                    ShortCutUtils.delShortcut(preference.getContext().getApplicationContext());
                }
            }else{
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue returns -1 when the value is not one of the entry values,
                    // for example the empty string that bindPreferenceSummaryToValue passes when
                    // nothing is stored; the summary is then cleared to null.
                    int index = listPreference.findIndexOfValue(stringValue);

                    // Set the summary to reflect the new value.
                    preference.setSummary(
                        index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

                } else {
                    // For all other preferences, set the summary to the value's
                    // simple string representation.
                    preference.setSummary(stringValue);
                }
            }
            // Returning true accepts the change, so the framework persists the new value.
            return true;
        }
    };

    /**
     * Attaches the shared listener; a null preference is ignored, so callers can pass the result
     * of findPreference directly.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        if(preference!=null){
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // Switches are not fired immediately because their stored value is a boolean, which
            // getString cannot read, and because the shortcut branch casts the value to Boolean, a
            // cast that a String would fail.
            if(!(preference instanceof SwitchPreference)){
                // Trigger the listener immediately with the preference's
                // current value.
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the plain PreferenceFragment class name and GRPreferenceFragment's class name are
        // accepted; any other fragment name passed to this activity is rejected.
        return PreferenceFragment.class.getName().equals(fragmentName) || GRPreferenceFragment.class.getName().equals(fragmentName);
    }


    /**
     * Shows an indeterminate progress dialog with the given message. It creates the dialog on
     * first use; later calls update the message and show the dialog again if it is hidden.
     */
    private void showInProgressDialog(int resID) {
        if (mProgressDialog == null) {
            // The cancelable argument given to show is overridden on the next line, so the back
            // key cannot dismiss the dialog and only dismissInProgressDialog closes it.
            mProgressDialog = ProgressDialog.show(SettingsActivity.this, null, getString(resID), true, true);
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setMessage(getString(resID));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Only dismisses; the instance is kept so that the next showInProgressDialog reuses it.
     */
    private void dismissInProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * onPageStart here pairs with onPageEnd in onPause, and the IAContactManager listener
     * registered here is removed there, so both span the resumed lifetime of the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, this.getClass().getSimpleName());
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).setIAActivityListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, this.getClass().getSimpleName());
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).removeIAActivityListener();
        }
    }

    /**
     * Each start*Activity method launches one activity with a plain explicit intent and no extras.
     */
    public void startAboutActivity() {
        Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the same AboutActivity as startAboutActivity but adds a boolean extra "checkUpdate"
     * set to true.
     */
    public void checkVersionUpdate() {
        Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkUpdate", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startHelpActivity() {
        Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
        startActivity(intent);
    }
    public void startFeedbackActivity(){
        Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void startNotificationBoardActivity() {
        Intent intent = new Intent(SettingsActivity.this, NotificationBoardActivity.class);
        startActivity(intent);
    }

    public void startOrderHistoryActivity() {
        Intent intent = new Intent(SettingsActivity.this, OrderHistoryActivity.class);
        startActivity(intent);
    }


    /**
     * Asks for confirmation first. On OK it resolves the current 1-based virtual slot and its
     * subscriber ID, then asks OrderSoftSimInfoUtils to disable the soft SIM there. Cancel, or
     * cancelling the dialog, only dismisses it.
     */
    public void disableSoftsim() {
        final String message = getString(R.string.dialog_disable_current_softsim_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_disable_current_softsim_title);
            builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter comes from the application object, so this cast requires the running
                // application class to be MainApplication.
                SoftsimAdapter softsimAdapter =((MainApplication) getApplication()).getSoftsimAdapter();

                // The slot is 1-based while the multi-SIM managers take a 0-based index; for
                // example slot 2 queries getSubscriberId(1).
                int slot = getCurrentVirtualSlot(SettingsActivity.this.getApplication());
                LogUtil.d("disable current soft sim start  virtual slot is : " + slot);
                if(slot < 0 || slot >2){
                    LogUtil.e("disable current soft sim fail, current virtual slot is "+slot);
                }
                String subId;
                // PlatformUtils.isSemDevice() selects which multi-SIM manager supplies the
                // subscriber ID.
                if(PlatformUtils.isSemDevice()){
                    subId = SemMultiSimManager.getInstance(getApplication()).getSubscriberId(slot - 1);
                }else{
                    subId = SdlMultiSimManager.getInstance(getApplication()).getSubscriberId(slot - 1);
                }
                // The outcome is reported only through the listener; the dialog is dismissed once
                // this call returns, without looking at that outcome.
                OrderSoftSimInfoUtils.sDoDisableSoftSIMAction(softsimAdapter,
                        subId,
                        slot,
                        new OrderSoftSimInfoUtils.ActionListener() {

                            @Override
                            public void onActionDone() {
                                LogUtil.d("disable current soft sim successfully");
                                // The finishing check keeps the preference updates and the event
                                // post from running while the activity is closing.
                                if (this != null && !SettingsActivity.this.isFinishing()) {
                                    LogUtil.d("SwitchSoftSim : disable success, update preference status");
                                    updateSoftSimStatusToDisable();
                                    // The FragmentActionSPPRefreshMyOrder event is delivered to
                                    // whatever EventBus subscribers are registered for it; this
                                    // class only posts it.
                                    EventBus.getDefault().post(new FragmentActionSPPRefreshMyOrder(null));
                                }
                            }

                            @Override
                            public void onActionFailed(Exception error) {
                                LogUtil.d("disable current soft sim fail");

                            }
                        });



                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });
        // setCancelable(true) lets the back key cancel the dialog, which runs the cancel listener
        // set above.
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.setCancelable(true);

    }

    /**
     * Finds the fragment through GRPREFERENCE_TAG, then disables both the disable-soft-SIM entry
     * and the set-virtual-SIM entry, logging an error for each one it cannot find.
     */
    private void updateSoftSimStatusToDisable() {
        PreferenceFragment preferences = (PreferenceFragment) getFragmentManager().findFragmentByTag(GRPREFERENCE_TAG);
        Preference disableVirtualSimPreference = preferences.findPreference(getString(R.string.key_disable_current_softsim));
        if (disableVirtualSimPreference == null) {
            LogUtil.e("updateSoftSimStatusToDisable fail, disableVirtualSimPreference is null.");
        } else {
            disableVirtualSimPreference.setEnabled(false);
        }

        Preference setVirtualSimPreference = preferences.findPreference(getString(R.string.key_set_virtual_sim));
        if (setVirtualSimPreference == null) {
            LogUtil.e("updateSoftSimStatusToDisable fail, setVirtualSimPreference is null.");
        } else {
            setVirtualSimPreference.setEnabled(false);
        }
    }

    /**
     * Turns the slot from VirtualImsiUtils into a 1-based number by adding 1: a value of 0 becomes
     * slot 1. If the utility returns -1 the result is 0, and the fragment's update methods then
     * disable the related entries.
     */
    private int getCurrentVirtualSlot(Context context) {
        return VirtualImsiUtils.getCurrentVirtualSlot(context) + 1;
    }

    /**
     * Fragment holding the global roaming preferences.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GRPreferenceFragment extends PreferenceFragment {
        /**
         * Request code used by callSelectSimSlot when starting VirtualSimSettingActivity, and
         * matched again in onActivityResult.
         */
        private static final int REQUEST_CODE_SELECT_SLOT = 500;
        /**
         * Obtained from OrderUtil in onCreate and used by the account click when no account of the
         * expected type exists; that click checks it for null.
         */
        private SamsungAccountHelper mSaHelper;

        /**
         * addPreferencesFromResource must run before any findPreference call, since every lookup
         * below depends on the inflated hierarchy. Most lookups are dereferenced without a null
         * check, so those keys must exist in that XML resource.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_global_roaming);
            // Enables onOptionsItemSelected for this fragment, which is where the Up button is
            // handled.
            setHasOptionsMenu(true);
            // The shortcut switch adds or removes the launcher shortcut when toggled.
            SettingsActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.key_control_shortcut)));
            // All clickable entries share mPreferenceClickListener, which dispatches on the
            // preference key. That field is already set when onCreate runs, because field
            // initializers run during construction.
            findPreference(getString(R.string.key_reset_roaming_data)).setOnPreferenceClickListener(mPreferenceClickListener);

            findPreference(getString(R.string.key_feedback)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.key_disable_current_softsim)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.key_account_preferences)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.key_set_virtual_sim)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.title_customer_preference)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.title_history_preference)).setOnPreferenceClickListener(mPreferenceClickListener);
            findPreference(getString(R.string.title_help_preference)).setOnPreferenceClickListener(mPreferenceClickListener);

            // The about and notice entries are cast to PreferenceScreen. Each gets the new_version
            // widget layout when an upgrade or a new announcement is reported, and
            // updateAnnounceStatus recomputes the notice widget on every resume.
            PreferenceScreen pscreen =(PreferenceScreen) findPreference(getString(R.string.title_about_preference));
            PreferenceScreen pscreen2 = (PreferenceScreen) findPreference(getString(R.string.title_notice_preference));
            pscreen2.setOnPreferenceClickListener(mPreferenceClickListener);
            pscreen.setOnPreferenceClickListener(mPreferenceClickListener);
            if (UpgradeManager.isNewVersionAvailable()) {
                pscreen.setWidgetLayoutResource(R.layout.new_version);
            }

            if (MainActivity.hasNewAnnounce()) {
                pscreen2.setWidgetLayoutResource(R.layout.new_version);
            }

            // Must run after inflation, because it looks up the pay-protection switch by key.
            setPayProtectListener();

            // Colors the set-virtual-SIM summary; updateAccountSummaryInf applies the same
            // coloring to the account entry.
            PreferencesUtils.setTwSummaryColorToColorPrimaryDark(getActivity(),
                findPreference(getString(R.string.key_set_virtual_sim)));


            // Runs only here, so a shortcut entry removed in easy mode stays absent for the
            // fragment's lifetime, and updateShortCutSwitcherStatus then finds nothing to update.
            updateShortCutStatus();

            mSaHelper=OrderUtil.getInstance(getActivity()).getSamsungAccountHelper();

            LogUtil.d("GRPreferenceFragment, softSimStatus = " + SimCardUtils.getSoftSimStatusProp());
        }

        // init pay protect listener

        private void setPayProtectListener() {
            // get key
            Preference preference = findPreference(getString(R.string.key_control_pay_protect));
            if (preference == null) {
                LogUtil.e("setPayProtectListener fail, preference is null");
                return;
            }

            // add listener
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                // Turning protection on clears the persisted disabled flag at once. Turning it off
                // only starts a confirmation popup through a new SamsungAccountHelper. The flag
                // becomes true only in SettingsActivity.onActivityResult, on an OK result for
                // request code 9 or 10.
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean isChecked = (Boolean) newValue;
                    if (isChecked) {
                        LogUtil.d("SP_KEY_PAY_PROTECTION buy protect is opened!");
                        // open protect function
                        PreferencesUtils.putPersistBoolean(getActivity(), "key_pay_protection_disabled", false);
                    } else {

                        // close protect function
                        LogUtil.d("SP_KEY_PAY_PROTECTION buy protect will be closed!");

                        SamsungAccountHelper samsungAccountHelper = new SamsungAccountHelper(getActivity());
                        samsungAccountHelper.confirmSA_popup();
                    }

                    // Returning true lets the switch change at once; on the next onResume,
                    // updatePayProtectStatus derives the checked state again from the persisted
                    // flag.
                    return true;
                }
            });
        }

        /**
         * Refreshes every state-dependent entry each time the fragment resumes, including on
         * return from VirtualSimSettingActivity or an account screen started from here.
         */
        @Override
        public void onResume() {
            super.onResume();
            LogUtil.d( "GRPreferenceFragment onResume start");
            updateVirtualSimSummary();
            updateAccountSummaryInf();
            updateShortCutSwitcherStatus();
            updateDisableCurrentSoftsimStatus();
            updatePayProtectStatus();
            updateAnnounceStatus();
        }

        /**
         * Checks the switch when ShortCutUtils finds an existing shortcut; the null check covers
         * the case where updateShortCutStatus removed the entry.
         */
        private void updateShortCutSwitcherStatus() {
            SwitchPreference preference = (SwitchPreference)findPreference(getString(R.string.key_control_shortcut));
            if(preference!=null){
                preference.setChecked(ShortCutUtils.hasShortcut(getActivity()));
            }

        }

        private void updatePayProtectStatus() {
            SwitchPreference preference = (SwitchPreference) findPreference(getString(R.string.key_control_pay_protect));
            if (preference == null) {
                LogUtil.e("updatePayProtectStatus fail, preference is null");
            } else {
                // With the default of true, a device with no stored value shows the switch
                // unchecked; the switch is checked only when the flag reads false.
                boolean isDisabled = PreferencesUtils.getPersistBoolean(getActivity(), "key_pay_protection_disabled", true);

                preference.setChecked(!isDisabled);
            }
        }


        /**
         * Removes the shortcut switch from the key_roaming_category group when
         * ShortCutUtils.judgeIfEasyMode reports true.
         */
        private void updateShortCutStatus(){
            PreferenceCategory pg = (PreferenceCategory)findPreference("key_roaming_category");
            Preference shortcutPreference = findPreference(getString(R.string.key_control_shortcut));
            if(shortcutPreference!=null && ShortCutUtils.judgeIfEasyMode(getActivity())){
                pg.removePreference(shortcutPreference);
            }
        }


        /**
         * Only the enabled state of the set-virtual-SIM entry is updated here: it is enabled for a
         * 1-based slot above 0 and disabled otherwise, so a computed slot of 0 greys it out.
         */
        private void updateVirtualSimSummary() {
            Preference setVirtualSimPreference = findPreference(getString(R.string.key_set_virtual_sim));
            if (setVirtualSimPreference == null) {
                LogUtil.e("updateVirtualSimSummary fail, setVirtualSimPreference is null.");

            } else {
                int slot = getCurrentVirtualSlot(getActivity());
                LogUtil.d("updateVirtualSimSummary : get Slot is " + slot);
                if (slot <= 0) {
                    setVirtualSimPreference.setEnabled(false);
                } else {
                    setVirtualSimPreference.setEnabled(true);
                }
            }
        }

        /**
         * Does the same work as the activity's method of the same name, but directly on this
         * fragment; the disable and switch callbacks below call it.
         */
        public void updateSoftSimStatusToDisable() {
            Preference disableVirtualSimPreference = findPreference(getString(R.string.key_disable_current_softsim));
            if (disableVirtualSimPreference == null) {
                LogUtil.e("updateSoftSimStatusToDisable fail, disableVirtualSimPreference is null.");
            } else {
                disableVirtualSimPreference.setEnabled(false);
            }

            Preference setVirtualSimPreference = findPreference(getString(R.string.key_set_virtual_sim));
            if (setVirtualSimPreference == null) {
                LogUtil.e("updateSoftSimStatusToDisable fail, setVirtualSimPreference is null.");
            } else {
                setVirtualSimPreference.setEnabled(false);
            }
        }

        /**
         * Enables the disable-soft-SIM entry only when the 1-based slot is above 0; for example a
         * computed slot of 0 leaves it disabled.
         */
        private void updateDisableCurrentSoftsimStatus() {
            Preference disableVirtualSimPreference = findPreference(getString(R.string.key_disable_current_softsim));
            if (disableVirtualSimPreference == null) {
                LogUtil.e("updateDisableCurrentSoftsimStatus fail, preference is null.");
            } else {
                int slot = getCurrentVirtualSlot(getActivity());
                LogUtil.d( "updateDisabelCurrentSoftsimStatus");
                if (slot <= 0) {
                    disableVirtualSimPreference.setEnabled(false);
                } else {
                    disableVirtualSimPreference.setEnabled(true);
                }
            }
        }

        /**
         * The summary shows the account name returned by a new SamsungAccountHelper, then gets the
         * same summary color as the set-virtual-SIM entry.
         */
        private void updateAccountSummaryInf() {
            Preference accountPreference=findPreference(getString(R.string.key_account_preferences));
            accountPreference.setSummary(new SamsungAccountHelper(getActivity()).getSamsungAccountName(getActivity()));
            PreferencesUtils.setTwSummaryColorToColorPrimaryDark(getActivity(),accountPreference);
        }


        /**
         * The notice entry gets the new_version widget when MainActivity reports a new
         * announcement and no widget otherwise; it ends up enabled in both branches.
         */
        private void updateAnnounceStatus() {
            PreferenceScreen pscreen2 = (PreferenceScreen)findPreference(getString(R.string.title_notice_preference));

            pscreen2.setEnabled(false);
            if (MainActivity.hasNewAnnounce()) {
                pscreen2.setWidgetLayoutResource(R.layout.new_version);
                pscreen2.setEnabled(true);
            } else {
                // A widget layout resource of 0 removes any widget set earlier, such as the one
                // added in onCreate.
                pscreen2.setWidgetLayoutResource(0);
                pscreen2.setEnabled(true);
            }
        }
        /**
         * The Up button maps to the activity's back behavior; any other item goes to the
         * superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                getActivity().onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


        /**
         * Keys are compared ignoring case against string resources, and each matching branch
         * records a BaiDuBigDataSurvey event. The about, help, notice and history branches only
         * record the event, while the others also start a dialog, a flow or an activity.
         */
        private Preference.OnPreferenceClickListener mPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                if (key.equalsIgnoreCase(getString(R.string.title_about_preference))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.ABOUT);
                } else if (key.equalsIgnoreCase(getString(R.string.title_help_preference))){
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.HELP);
                } else if (key.equalsIgnoreCase(getString(R.string.title_notice_preference))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.NOTICES);
                } else if (key.equalsIgnoreCase(getString(R.string.title_history_preference))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.EXPIRED_RESERVATIONS);
                } else if (key.equalsIgnoreCase(getString(R.string.key_reset_roaming_data))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.CLEAR_SERVICE_CACHED_DATA);
                    callResetMethod();
                } else if (key.equalsIgnoreCase(getString(R.string.key_feedback))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(), BaiDuBigDataSurvey.ONLINE_CUSTOMER_SERVICE);
                    callFeedBack();

                } else if (key.equalsIgnoreCase(getString(R.string.key_control_sandbox))) {
                    // nothing to do for the sandbox switch
                } else if (key.equalsIgnoreCase(getString(R.string.key_account_preferences))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(),BaiDuBigDataSurvey.SAMSUNG_ACCOUNT);
                    // If at least one account of that type is present, its account settings screen
                    // opens through an explicit component; otherwise the helper's
                    // sign-in-or-create popup is shown.
                    AccountManager am = AccountManager.get(getActivity());
                    Account[] accountsSA = am.getAccountsByType("com.osp.app.signin");
                    if (accountsSA.length > 0) {
                        Intent intent = new Intent("com.msc.action.samsungaccount.accountsetting");
                        intent.setClassName("com.osp.app.signin","com.osp.app.signin.AccountPreference");
                        startActivity(intent);
                    } else {
                        if(mSaHelper!=null){
                            mSaHelper.signInOrCreateSA_popup();
                        }
                    }
                } else if (key.equalsIgnoreCase(getString(R.string.key_set_virtual_sim))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(),BaiDuBigDataSurvey.VIRTUAL_SIM_CARD_SETTINGS);
                    callSelectSimSlot();
                } else if (key.equalsIgnoreCase(getString(R.string.key_disable_current_softsim))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(),BaiDuBigDataSurvey.CLOSE_SERVICE);
                    callDisableSoftsimMethod();
                } else if (key.equalsIgnoreCase(getString(R.string.title_customer_preference))) {
                    BaiDuBigDataSurvey.onEvent(preference.getContext(),BaiDuBigDataSurvey.CALL_CUSTONER_SERVICE);
                    CustomServiceDialog dialog = new CustomServiceDialog.Builder(getActivity()).create();
                    // show is wrapped so that an exception while showing is printed instead of
                    // escaping the click handler.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returning false marks the click as not handled, so the framework's default
                // handling still runs, such as starting an intent attached to the preference in
                // XML.
                return false;
            }
        };
        /**
         * Follows the same flow as SettingsActivity.disableSoftsim, but records survey events on
         * OK and Cancel and formats the message with the app name. All of its context comes from
         * getActivity().
         */
        private void callDisableSoftsimMethod() {
            Context context = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.dialog_disable_current_softsim_title);
            builder.setMessage(context.getString(R.string
                    .dialog_disable_current_softsim_message,context.getString(R.string.app_name)));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaiDuBigDataSurvey.onEvent(getActivity(),BaiDuBigDataSurvey.OK2);
                    SoftsimAdapter softsimAdapter =((MainApplication) getActivity().getApplication()).getSoftsimAdapter();

                    // The 1-based slot is passed to the disable action, while the subscriber
                    // lookup uses slot - 1; for slot 1 that is index 0.
                    int slot = getCurrentVirtualSlot(getActivity().getApplication());
                    LogUtil.d("disable current soft sim start  virtual slot is : " + slot);
                    if(slot < 0 || slot >2){
                        LogUtil.e("disable current soft sim fail, current virtual slot is "+slot);
                    }
                    String subId;
                    if(PlatformUtils.isSemDevice()){
                        subId = SemMultiSimManager.getInstance(getActivity().getApplication()).getSubscriberId(slot - 1);
                    }else{
                        subId = SdlMultiSimManager.getInstance(getActivity().getApplication()).getSubscriberId(slot - 1);
                    }

                    OrderSoftSimInfoUtils.sDoDisableSoftSIMAction(softsimAdapter,
                            subId,
                            slot,
                            new OrderSoftSimInfoUtils.ActionListener() {

                                @Override
                                public void onActionDone() {
                                    LogUtil.d("disable current soft sim successfully");
                                    // Checks that the fragment is still attached and the activity
                                    // is not finishing before touching preferences and posting the
                                    // refresh event.
                                    if (this != null && getActivity() != null && !getActivity().isFinishing()) {
                                        LogUtil.d("SwitchSoftSim : disable success, update preference status");
                                        updateSoftSimStatusToDisable();
                                        EventBus.getDefault().post(new FragmentActionSPPRefreshMyOrder(null));
                                    }
                                }

                                @Override
                                public void onActionFailed(Exception error) {
                                    LogUtil.d("disable current soft sim fail");
                                }
                            });

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaiDuBigDataSurvey.onEvent(getActivity(),BaiDuBigDataSurvey.CANCEL7);
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.setCancelable(true);
        }


        /**
         * Shows a confirmation dialog whose title is formatted with the app name. OK records an
         * event and starts resetRoamingData; Cancel records a different event.
         */
        private void callResetMethod() {
            Context context = getActivity();
            final String message = context.getString(R.string.reset_roaming_data_confirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getString(R.string.reset_roaming_data_title,context.getString(R.string.app_name)));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaiDuBigDataSurvey.onEvent(context,BaiDuBigDataSurvey.OK3);
                    resetRoamingData();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaiDuBigDataSurvey.onEvent(context,BaiDuBigDataSurvey.CANCEL8);
                    dialog.dismiss();

                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();

                }

            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();

            mAlertDialog.setCancelable(true);

        }

        /**
         * PreferencesUtils.clear runs on a new background thread. The completion toast is posted
         * back through the activity's static mainHandler, because a Toast must be shown from a
         * looper thread, here the main one.
         */
        private void resetRoamingData() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PreferencesUtils.clear(GRPreferenceFragment.this.getActivity());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GRPreferenceFragment.this.getActivity(), getString(R.string.reset_roaming_ok_prompt),
                                Toast.LENGTH_LONG).show();
                        }
                    });

                }
            };
            // Each reset starts its own thread; nothing joins or cancels it.
            new Thread(runnable).start();

        }




        /**
         * call to feedback page.
         */
        public void callFeedBack() {
            // The target is the base string with this app's package name appended as a packageName
            // parameter.
            String base = "voc://view/web?url=https://chat.service.example/chat/mobilechat";
            String pacakgeName = getActivity().getPackageName();
            String url = base + "?packageName=" + pacakgeName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity returns null when no installed activity can handle the intent, and
            // that case selects the fallback below.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // The fallback starts an explicit component with extras that identify what to
                // show; starting it is wrapped, so a failure only prints a stack trace.
                Intent intentOpenSamsungApps = new Intent();
                intentOpenSamsungApps.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                // didReceive intentOpenSamsungApps with parameter "directcall"
                intentOpenSamsungApps.putExtra("directcall", true);
                intentOpenSamsungApps.putExtra("CallerType", 1);
                // set "GUID" of application that you want to see details.
                intentOpenSamsungApps.putExtra("GUID", "com.samsung.android.voc");
                intentOpenSamsungApps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                try {
                    startActivity(intentOpenSamsungApps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Passes the current 1-based slot as extra_virtual_slot, and waits for the chosen slot in
         * onActivityResult under REQUEST_CODE_SELECT_SLOT.
         */
        public void callSelectSimSlot() {
            LogUtil.d("callSelectSimSlot start");
            Intent settings = new Intent(getActivity(), VirtualSimSettingActivity.class);
            int slot = getCurrentVirtualSlot(getActivity());
            LogUtil.d( "callSelectSimSlot delivery slot is " + slot);
            settings.putExtra("extra_virtual_slot", slot);
            startActivityForResult(settings, REQUEST_CODE_SELECT_SLOT);
        }

        /**
         * Same conversion as SettingsActivity.getCurrentVirtualSlot; it is repeated here because a
         * static nested class cannot call an instance method of the enclosing activity.
         */
        private int getCurrentVirtualSlot(Context context) {
            return VirtualImsiUtils.getCurrentVirtualSlot(context) + 1;
        }



        /**
         * Shows the same dialog as the customer-service click branch, printing any exception
         * thrown by show.
         */
        public void createCustomServiceDialog(){
            CustomServiceDialog dialog = new CustomServiceDialog.Builder(getActivity()).create();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        public void onActivityResult(int requestCode, int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_SELECT_SLOT && resultCode == Activity.RESULT_OK) {
                // key_activate_slot is 0-based, so it is compared and applied as simSlot + 1; a
                // missing extra gives -1, which becomes 0.
                final int simSlot = data.getIntExtra("key_activate_slot", -1);
                LogUtil.d( "onActivityResult OK : User chose sim slot is "
                    + (simSlot + 1) + " original slot is " + getCurrentVirtualSlot(getActivity()));
                SoftsimAdapter softsimAdapter =((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
                // The currently active IMSI is read once and used both to disable on the old slot
                // and to enable on the new one.
                final String targetImsi = softsimAdapter.getCurrentAcitiveIMSI();

                // A switch happens only when the chosen slot differs: 0-based choice 1 with
                // current slot 1 gives 2 != 1 and starts the switch, while choice 0 gives 1 == 1
                // and does nothing.
                if (simSlot + 1 != getCurrentVirtualSlot(getActivity())) {
                    // The enable callbacks or a failed disable below dismiss the progress dialog shown next.
                    updateVirtualSimSummary();
                    ((SettingsActivity) getActivity()).showInProgressDialog(R.string.switch_virtual_sim_message);

                    // Disable the soft SIM on the current slot, then enable it on the chosen slot after a delay.
                    OrderSoftSimInfoUtils.sDoDisableSoftSIMAction(softsimAdapter,
                            targetImsi,
                            getCurrentVirtualSlot(getActivity()),
                            new OrderSoftSimInfoUtils.ActionListener() {
                                @Override
                                public void onActionDone() {
                                    LogUtil.d("SwitchSoftSim : disable successfully");
                                    if (this != null && getActivity() != null && !getActivity().isFinishing()) {
                                        LogUtil.d("SwitchSoftSim : disable success, update preference status");
                                        updateSoftSimStatusToDisable();
                                    }
                                    // After a successful disable, the enable step waits 5000 ms on
                                    // the main handler, and the progress dialog stays up during
                                    // the wait.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.d("SwitchSoftSim : enable start");
                                            OrderSoftSimInfoUtils.ActionListener enablelistener = new OrderSoftSimInfoUtils.ActionListener() {
                                                @Override
                                                public void onActionDone() {
                                                    LogUtil.d( "SwitchSoftSim : enable successfully");
                                                    // stopGuardEnabledSoftSIM runs in both enable
                                                    // callbacks, pairing with the
                                                    // startGuardEnabledSoftSIM call made just before the
                                                    // enable request.
                                                    FragmentMyOrder.stopGuardEnabledSoftSIM(getActivity());
                                                    if (this!=null && getActivity()!=null && !getActivity().isFinishing()) {
                                                        LogUtil.d("SwitchSoftSim : enable successfully, update preference status");
                                                        updateVirtualSimSummary();
                                                        updateDisableCurrentSoftsimStatus();
                                                        ((SettingsActivity)getActivity()).dismissInProgressDialog();
                                                        // The toast reports the new slot as a 1-based
                                                        // number; for example simSlot 1 shows 2.
                                                        Toast.makeText(getActivity(),
                                                                getString(R.string.change_virtual_slot_to, (simSlot + 1)),
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                                @Override
                                                public void onActionFailed(Exception error) {
                                                    LogUtil.d( "SwitchSoftSim : enable fail");
                                                    FragmentMyOrder.stopGuardEnabledSoftSIM(getActivity());
                                                    if (this!=null && getActivity()!=null && !getActivity().isFinishing()) {
                                                        ((SettingsActivity)getActivity()).dismissInProgressDialog();
                                                    }
                                                }
                                            };
                                            // The guard is started before the enable request, with
                                            // the same IMSI and 1-based slot that the enable uses.
                                            FragmentMyOrder.startGuardEnabledSoftSIM(getActivity(), targetImsi, simSlot + 1);
                                            OrderSoftSimInfoUtils.sDoEnableSoftSIMAction(softsimAdapter, targetImsi, simSlot + 1, enablelistener);
                                        }
                                    }, 5000);
                                }
                                @Override
                                public void onActionFailed(Exception error) {
                                    LogUtil.d( "SwitchSoftSim : disable fail");
                                    // On disable failure no enable is attempted; only the progress
                                    // dialog is closed, and the entries keep the state set before
                                    // the switch began.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        ((SettingsActivity) getActivity()).dismissInProgressDialog();
                                    }
                                }
                            });
                }

            }

        }

    }

}
