/*
 * Shows the device's two SIM slots as cards with radio buttons and lets the user pick the slot for
 * the virtual SIM, then finishes with that choice as its result. onCreate binds the two SimEntity
 * view holders, registers a SIM-state receiver, loads per-slot phone objects by reflection and
 * decides the first selection. onResume asks each slot for its preferred network type, whose reply
 * arrives later on MyHandler, and then refreshes every slot through checkSimState and setSimState.
 * mSelectSlot and mCurrentVirtualSlot hold the selection and are shared by the radio listener, the
 * dialogs and the OK button. Every platform query goes through PlatformUtils.isSemDevice() to pick
 * the Sem or Sdl manager.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sdl.system.SdlSystemProperties;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.sem.system.SeSystemProperties;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.CommonUtilsEnv;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class VirtualSimSettingActivity extends Activity implements SIMStateManager.SIMStateListener {

    private static final String TAG = VirtualSimSettingActivity.class.getSimpleName();
    /**
     * Per-slot preferred network type, indexed by slot 0 or 1 and overwritten by
     * handleGetPreferredNetworkTypeResponse. Because it is static, the values outlive one activity
     * instance, and the initial pair only holds until the first reply.
     */
    private static int[] NETWORK_MODE = { 9, 1 };
    /**
     * Rows of {IMSI, product name}. getProductNameFromImsi matches column 0 ignoring case and
     * returns column 1.
     */
    public static String [][] testImsi= { { "454030220000370", "HongKong"}, { "454030220000371", "French" },
        { "454030220000372", "Korea" }, { "454030220000373", "China" }, {"454030220000374", "Korea" } };
    int[] simIconArrays = { R.drawable.sim_card_40_ic_01, R.drawable.sim_card_40_ic_02,
            R.drawable.sim_card_40_ic_03 };
    /**
     * Dim icons indexed by slot. setSimState uses them for a card that is off, and setNoSimView
     * uses them for an empty slot.
     */
    int[] simIconDimArrays = { R.drawable.sim_card_40_ic_01_dim, R.drawable.sim_card_40_ic_02_dim,
            R.drawable.sim_card_40_ic_03_dim};
    int[] simLableArrays = { R.string.sim_label_sim1, R.string.sim_label_sim2, R.string.sim_label_virtual };

    /**
     * Zero-based slot of the current virtual card. It stays -1 until adjustMarkOnCreateIfNeed
     * reads it from the intent. getSimName labels this slot as virtual, and judgeIfShowDialog
     * accepts it without any checks.
     */
    int mCurrentVirtualSlot = -1;
    /**
     * Slot count reported by the manager. It bounds the refresh loops in the receiver,
     * stateChanged and onResume, and the range check in checkSimState.
     */
    int mSimSlotNum;

    TextView mVirtualSettingInfo;
    TextView mTvSetVirtualSim;

    /**
     * One handler per slot, so each slot's reply is its own message. The slot index itself travels
     * in arg2, so both handlers run the same code.
     */
    private MyHandler handler1 = new MyHandler();
    private MyHandler handler2 = new MyHandler();

    private static final int MESSAGE_GET_PREFERRED_NETWORK_TYPE = 100;
    private static final int MESSAGE_SET_PREFERRED_NETWORK_TYPE = 101;

    /**
     * Carried in arg1 of each request message; the reply handler reads it but does not branch on
     * it.
     */
    private static final int SELECTION_WANTED_SIM = 201;

    /**
     * Internal telephony phone objects for phone index 0 and 1. Each is null when the reflective
     * lookup fails.
     */
    Object mPhone1;
    Object mPhone2;
    Method getPreferredNetworkType; // mPhone1.getPreferredNetworkType 动态加载
    SimEntity sim1;
    SimEntity sim2;
    SimEntity[] simEntityArray;
    /**
     * Slot the user has chosen, and the value returned by setResultValue; -1 means none. It is
     * written by adjustMarkOnCreateIfNeed, checkSimSlot, adjustMarkOnResumeIfNeed,
     * judgeIfShowDialog and the settings button of showCheckEnableDialog.
     */
    int mSelectSlot = -1;
    CompoundButton.OnCheckedChangeListener mRadioButtonListener;
    View.OnClickListener mSelectSlotListener;
    private BroadcastReceiver simStateReceiver;

    public static final int RESULT_ACTIVATE_SLOT = 20;
    /**
     * Result-intent key under which setResultValue stores mSelectSlot.
     */
    public static final String EXTRA_ACTIVATE_SLOT = "key_activate_slot";
    /**
     * Reused parameter map for selection analytics events; it is cleared before each event so only
     * one simcode entry is sent.
     */
    private Map<String, String> mBaiDuMap = new HashMap<String, String>();
    /**
     * View states for a slot, produced by checkSimState from TelephonyManager states and consumed
     * by setSimState.
     */
    public static final int SIM_SLOT_STATE_NOCARD = 0;
    public static final int SIM_SLOT_STATE_REALSIM = 1;
    public static final int SIM_SLOT_STATE_SOFTSIME = 2;
    public static final int SIM_SLOT_STATE_CARDOFF = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        CommonUtilsEnv.setDebug(true);
        setContentView(R.layout.activity_virtual_sim_setting);
        configureActionBar();
        // Order matters here: the layout must be set before views are looked up. initSimEntity
        // must also fill mSimSlotNum and simEntityArray before the receiver is registered, because
        // the receiver reads both.
        initSimSettingText();
        initSimEntity();
        // Refreshes every slot whenever SIM_STATE_CHANGED arrives. It is unregistered in
        // onDestroy, so its lifetime matches the activity.
        simStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < mSimSlotNum; i++) {
                    checkSimState(i);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(simStateReceiver, filter);
        // Both phone objects must be loaded before onResume runs judgetCurrentNetworkType, which
        // invokes methods on them.
        mPhone1 = loadPhoneObject(0);
        mPhone2 = loadPhoneObject(1);
        // Runs after initSimEntity because it checks the radio buttons that initSimEntity bound.
        // It runs before initSetVirtualBtn because that method reads the resulting mSelectSlot to
        // decide whether OK starts disabled.
        adjustMarkOnCreateIfNeed();
        initSetVirtualBtn();
        LogUtil.d("VirtualSimSettingActivity, softSimStatus = "+ SimCardUtils.getSoftSimStatusProp());
    }

    /**
     * For slots 0 and 1, looks up getPreferredNetworkType(Message) reflectively and calls it with
     * a message carrying what=GET code, arg1=SELECTION_WANTED_SIM and arg2=slot. The answer comes
     * back asynchronously through MyHandler. Any failure, including a null phone object, is
     * printed and the loop goes on to the next slot. Slots above 1 are never queried.
     */
    private void judgetCurrentNetworkType() {
        for (int i = 0; i < mSimSlotNum; i++) {
            try {
                if (i == 0) {
                    // The shared Method field is reassigned on each pass because the two phone
                    // objects may be of different classes.
                    getPreferredNetworkType = mPhone1.getClass().getMethod("getPreferredNetworkType", Message.class);
                    getPreferredNetworkType.invoke(mPhone1, handler1.obtainMessage(MESSAGE_GET_PREFERRED_NETWORK_TYPE,
                            SELECTION_WANTED_SIM, i));
                } else if (i == 1) {
                    getPreferredNetworkType = mPhone2.getClass().getMethod("getPreferredNetworkType", Message.class);
                    getPreferredNetworkType.invoke(mPhone2, handler2.obtainMessage(MESSAGE_GET_PREFERRED_NETWORK_TYPE,
                            SELECTION_WANTED_SIM, i));
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calls PhoneFactory.getDefaultPhone() through reflection. Any failure (missing class, missing
     * method, invoke error) is printed and yields null.
     */
    static Object loadPhoneObject() {
        Object phoneObject = null;

        try {
            Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method getDefaultPhone = phoneFactoryClass.getMethod("getDefaultPhone");
            phoneObject = getDefaultPhone.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneObject;
    }

    /**
     * Calls PhoneFactory.getPhone(int) through reflection for phone index i. Any failure is
     * printed and yields null, which judgetCurrentNetworkType tolerates through its catch.
     */
    static Object loadPhoneObject(int i) {
        Object phoneObject = null;

        try {
            Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
            Class[] parameters = new Class[] { int.class };
            Method getDefaultPhone = phoneFactoryClass.getMethod("getPhone", parameters);
            phoneObject = getDefaultPhone.invoke(null, i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneObject;
    }

    /**
     * Returns the virtual-card label when the slot is mCurrentVirtualSlot. Otherwise it reads the
     * user-set name from system settings: key select_name_1 for slot 0 and select_name_2 for any
     * other id. Settings.System.getString returns null when the key is absent.
     */
    private String getSimName(int sim_Id) {
        String result_id;

        if (sim_Id == mCurrentVirtualSlot) {
            result_id = getString(R.string.label_virtual_card);
            return result_id;
        }

        if (sim_Id == 0) {
            result_id = PlatformUtils.isSemDevice() ? Settings.System.getString(getContentResolver(),"select_name_1") : Settings.System.getString(getContentResolver(),"select_name_1");
        } else {
            result_id = PlatformUtils.isSemDevice() ? Settings.System.getString(getContentResolver(),"select_name_2") : Settings.System.getString(getContentResolver(), "select_name_2");
        }

        return result_id;
    }

    /**
     * Shows the title and the up affordance but hides the home icon. Does nothing when the window
     * has no action bar; onOptionsItemSelected turns the up press into back.
     */
    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Reads the icon indexes select_icon_1 and select_icon_2 from system settings and picks one by
     * slot: 0 takes the first, any other id the second. It maps index 0–8 to a drawable; for
     * example, select_icon_2 = 5 for slot 1 gives sim_card_40_ic_internet. A missing setting is
     * printed and leaves the remaining values at 0, and an index outside 0–8 returns -1.
     */
    private int getSimIcon(int Sim_id) {
        int sim_icon1 = 0;
        int sim_icon2 = 0;
        try {
            sim_icon1 = Settings.System.getInt(getContentResolver(),"select_icon_1");
            sim_icon2 = Settings.System.getInt(getContentResolver(),"select_icon_2");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } 

        int ret_sim_icon = 0;
        if (Sim_id == 0) {
            ret_sim_icon = PlatformUtils.isSemDevice() ? sim_icon1 : sim_icon1;
        } else {
            ret_sim_icon = PlatformUtils.isSemDevice() ? sim_icon2 : sim_icon2;
        }
        
        int retDrawable = -1;
        
        switch (ret_sim_icon) {
        case 0:
            retDrawable = R.drawable.sim_card_40_ic_01;
            break;
        case 1:
            retDrawable = R.drawable.sim_card_40_ic_02;
            break;
        case 2:
            retDrawable = R.drawable.sim_card_40_ic_call;
            break;
        case 3:
            retDrawable = R.drawable.sim_card_40_ic_sms;
            break;
        case 4:
            retDrawable = R.drawable.sim_card_40_ic_mms;
            break;
        case 5:
            retDrawable = R.drawable.sim_card_40_ic_internet;
            break;
        case 6:
            retDrawable = R.drawable.sim_card_40_ic_home;
            break;
        case 7:
            retDrawable = R.drawable.sim_card_40_ic_office;
            break;
        case 8:
            retDrawable = R.drawable.sim_card_40_ic_heart;
            break;
        }

        return retDrawable;
    }

    @Override
    public void stateChanged(String softSimStatus) {
        for (int i = 0; i < mSimSlotNum; i++) {
            checkSimState(i);
        }
    }

    @Override
    public void onStopListen() {

    }

    /**
     * Created as field initializers with the no-argument Handler constructor, so it binds to the
     * looper of the thread constructing the activity. After handling a reply it removes any other
     * pending GET message queued on the same handler.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_PREFERRED_NETWORK_TYPE:
                LogUtil.d("MESSAGE_GET_PREFERRED_NETWORK_TYPE msg is " + msg.toString());
                handleGetPreferredNetworkTypeResponse(msg);
                removeMessages(MESSAGE_GET_PREFERRED_NETWORK_TYPE);
                break;

            default:
                LogUtil.d("MESSAGE_EMPTY");
                break;
            }

        }
    }

    /**
     * Reads the reply in msg.obj reflectively through its exception and result fields. Only when
     * exception is null does it read result, take element 0 of the int[] as the mode, and use arg2
     * as the slot. It then writes the mode's short name into that slot's generation text and into
     * NETWORK_MODE. Missing fields, access errors or null values are logged and the view is left
     * as it was.
     */
    private void handleGetPreferredNetworkTypeResponse(Message msg) {
        try {
            Field field = msg.obj.getClass().getDeclaredField("exception");
            Object resultGet = field.get(msg.obj);
            if (resultGet == null) {

                field = msg.obj.getClass().getDeclaredField("result");
                resultGet = field.get(msg.obj);

                int type = (((int[]) resultGet)[0]);
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                final int simSlot = arg2;

                Log.e(TAG, "handleGetPreferredNetworkTypeResponse:" + simSlot + ", type:" + type);
                // On China or HK/TW models, a slot whose ril.ICC_TYPE entry is "1" and whose mode
                // is 9 is displayed and stored as 0 instead. The property's default "0" means this
                // rewrite does not happen when the property is absent.
                if ((SimCardUtils.isChinaModel() || SimCardUtils.isHKTWModel())) {
                    String iccType = getSystemProperty("ril.ICC_TYPE", simSlot, "0");
                    if (iccType.equals("1")) {
                        if (type == 9) {
                            Log.i(TAG, "CMCC SIM card but it's 2g Sim, so display network mode as 3/2 auto");
                            type = 0;
                        }
                    }
                }
                // simSlot must be 0 or 1 to index both arrays; judgetCurrentNetworkType only sends
                // those values.
                simEntityArray[simSlot].genStyle.setText(SimCardUtils.NetworkModeSimpleName(getApplicationContext(), type));
                NETWORK_MODE[simSlot] = type;
                LogUtil.d("handleGetPreferredNetworkTypeResponse NETWORK_MODE[" + simSlot + "] is "
                        + NETWORK_MODE[simSlot]);
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, "couldn't treat AsyncResult ar", ex);
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the slot to a subscription id and then to a phone id, then reads a comma-separated
     * property holding one entry per phone. For example, the value "A,B" with phoneId 1 returns
     * "B". It returns defaultVal when the property is empty or phoneId is negative or past the
     * last entry.
     */
    public String getSystemProperty(final String property, final int slot, final String defaultVal) {
        String valueList;
        String propVal = null;
        int phoneId = -1, subId = -1;
        
        if (PlatformUtils.isSemDevice())
            subId = SemMultiSimManager.getInstance(this).getSubscriptionId(slot);
        else
            subId = SdlMultiSimManager.getInstance(this).getSubscriptionId(slot);
        phoneId = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getPhoneId(subId) :
            SdlMultiSimManager.getInstance(this).getPhoneId(subId);

        valueList = PlatformUtils.isSemDevice() ? SeSystemProperties.get(property) : SdlSystemProperties.get(property) ;
        if (valueList != null && valueList.length() > 0) {
            String[] values = valueList.split(",");
            if (phoneId >= 0 && phoneId < values.length && values[phoneId] != null) {
                propVal = values[phoneId];
            }
        }

        if (propVal == null) {
            propVal = defaultVal;
        }

        return propVal;
    }

    /**
     * Display name for non-China models. It prefers the SIM operator name reported by the manager
     * and falls back to persist.radio.plmnname_N, which in turn defaults to the
     * device_info_default resource. Slot 0 uses the _1 property and SIM 0; any other id uses _2
     * and SIM 1.
     */
    private String getPhonePLMNName(int sim_Id) {
        String retNumber;
        final String salesCode = PlatformUtils.isSemDevice() ? SeSystemProperties.get("ro.csc.sales_code") : SdlSystemProperties.get("ro.csc.sales_code");
        final String unknownPLMN = getResources().getString(R.string.device_info_default);
        if (sim_Id == 0) {
        	final String spnValue = PlatformUtils.isSemDevice() ? SeSystemProperties.get("persist.radio.plmnname_1", unknownPLMN)
        	        : SdlSystemProperties.get("persist.radio.plmnname_1", unknownPLMN);
            String spnValue_1 = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getSimOperatorName(0)
                : SdlMultiSimManager.getInstance(this).getSimOperatorName(0);
            // Only an empty string counts as missing here; any other value, null included, is kept
            // as the operator name.
            if (!"".equals(spnValue_1)) {
                retNumber = spnValue_1;
            } else {
                retNumber = spnValue;
            }
            // For devices whose ro.csc.sales_code is one of these six codes, recognised operator
            // names are swapped for their localized string resources. Unrecognised names pass
            // through unchanged.
            if ("CHN".equals(salesCode) || "CTC".equals(salesCode) || "CHU".equals(salesCode) ||
                    "CHM".equals(salesCode) || "BRI".equals(salesCode) || "TGY".equals(salesCode)) {
                if ("CMCC".equals(retNumber) || "CHINA MOBILE".equals(retNumber)) { // China = CMCC
                    retNumber = (getResources().getText(R.string.cmcc_operator_name)).toString();
                } else if("CHN-UNICOM".equals(retNumber)) {
                    retNumber = getString(R.string.cu_operator_name);
                } else if("Chunghwa Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.chunghwa_operator_name);
                } else if("Far EasTone".equals(retNumber)) {
                    retNumber = getString(R.string.fareastone_operator_name);
                } else if("VIBO".equals(retNumber)) {
                    retNumber = getString(R.string.vibo_operator_name);
                } else if("TW Mobile".equals(retNumber)) {
                    retNumber = getString(R.string.twmobile_operator_name);
                } else if("China Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.ctc_full_operator_name);
                }
            }
        } else {
        	final String spnValue = PlatformUtils.isSemDevice() ? SeSystemProperties.get("persist.radio.plmnname_2", unknownPLMN) :
        	    SdlSystemProperties.get("persist.radio.plmnname_2", unknownPLMN);
            final String spnValue_2 = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getSimOperatorName(1)
                : SdlMultiSimManager.getInstance(this).getSimOperatorName(1);
            if (!"".equals(spnValue_2)) {
                retNumber = spnValue_2;
            } else {
                retNumber = spnValue;
            }
            // Same localisation as for slot 0, applied to the second slot's name.
            if ("CHN".equals(salesCode) || "CTC".equals(salesCode) || "CHU".equals(salesCode) ||
                    "CHM".equals(salesCode) || "BRI".equals(salesCode) || "TGY".equals(salesCode)) {
                if ("CMCC".equals(retNumber) || "CHINA MOBILE".equals(retNumber)) { // China = CMCC
                    retNumber = (getResources().getText(R.string.cmcc_operator_name)).toString();
                } else if("CHN-UNICOM".equals(retNumber)) {
                    retNumber = getString(R.string.cu_operator_name);
                } else if("Chunghwa Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.chunghwa_operator_name);
                } else if("Far EasTone".equals(retNumber)) {
                    retNumber = getString(R.string.fareastone_operator_name);
                } else if("VIBO".equals(retNumber)) {
                    retNumber = getString(R.string.vibo_operator_name);
                } else if("TW Mobile".equals(retNumber)) {
                    retNumber = getString(R.string.twmobile_operator_name);
                } else if("China Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.ctc_full_operator_name);
                }
            }
        }
        return retNumber;
    }

    /**
     * Display name for China and HK/TW models. It uses ril.sales_code, or ro.csc.sales_code when
     * that is "unknown", to decide on localisation. Out-of-service or power-off gives the default
     * carrier text, and emergency-only gives the emergency text; in these cases no network type is
     * appended.
     */
    private String getPhoneChinaPLMNName(int sim_Id) {
        final String salesCode = PlatformUtils.isSemDevice() ? SeSystemProperties.get("ril.sales_code", "unknown")
            : SdlSystemProperties.get("ril.sales_code", "unknown");
        final String unknownPLMN = getResources().getString(R.string.device_info_default);
        String retNumber;

        String str = "unknown".equals(salesCode) ? (PlatformUtils.isSemDevice() ? SeSystemProperties.get("ro.csc.sales_code")
                : SdlSystemProperties.get("ro.csc.sales_code")) : salesCode;

        final int servicestate = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getServiceState(sim_Id)
            : SdlMultiSimManager.getInstance(this).getServiceState(sim_Id);
        LogUtil.i("getPhoneChinaPLMNName servicestate = " + servicestate);
        if (servicestate == ServiceState.STATE_OUT_OF_SERVICE
                || servicestate == ServiceState.STATE_POWER_OFF) {
            retNumber = getString(R.string.lockscreen_carrier_default);
        } else if (servicestate == ServiceState.STATE_EMERGENCY_ONLY) {
            retNumber = getString(R.string.emergency_calls_only);
        } else {
            retNumber = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getNetworkOperatorName(sim_Id)
                : SdlMultiSimManager.getInstance(this).getNetworkOperatorName(sim_Id);
            // This list adds CHC to the six sales codes used by getPhonePLMNName. It also matches
            // two spellings of one operator name that differ only by a space.
            if ("CHN".equals(str) || "CTC".equals(str) || "CHU".equals(str)
                    || "CHM".equals(str) || "BRI".equals(str)
                    || "TGY".equals(str) || "CHC".equals(str)) {
                if ("CHINA MOBILE".equals(retNumber) || "CHINA  MOBILE".equals(retNumber)) { // China
                    // =
                    // CMCC
                    retNumber = (getString(R.string.cmcc_operator_name));
                } else if ("CHN-UNICOM".equals(retNumber)
                        || "CHN-CUGSM".equals(retNumber)) {
                    retNumber = (getString(R.string.cu_operator_name));
                } else if ("China Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.ctc_full_operator_name);
                } else if ("Chunghwa Telecom".equals(retNumber)) {
                    retNumber = getString(R.string.chunghwa_operator_name);
                } else if ("Far EasTone".equals(retNumber)) {
                    retNumber = getString(R.string.fareastone_operator_name);
                } else if ("VIBO".equals(retNumber)
                        || "T Star".equals(retNumber)) {
                    retNumber = getString(R.string.vibo_operator_name);
                } else if ("TW Mobile".equals(retNumber)) {
                    retNumber = getString(R.string.twmobile_operator_name);
                }
            }
            String str_type;
            str_type = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getTelephonyProperty(
                    "gsm.network.type", sim_Id, "0") : SdlMultiSimManager.getInstance(this).getTelephonyProperty(
                            "gsm.network.type", sim_Id, "0");
            // The radio-technology suffix from SimCardUtils.getRatString is appended only when
            // gsm.network.type for this slot is non-empty.
            if (str_type != null && !str_type.equals("")) {
                retNumber += SimCardUtils.getRatString(str_type);
            }
        }
        return retNumber;
    }

    /**
     * The OK button starts disabled when nothing is selected and two SIMs are enabled;
     * checkSimSlot enables it once a slot is chosen. On click it logs an analytics event. A ready
     * slot that is not already virtual needs confirmation first; otherwise the result is returned
     * at once.
     */
    private void initSetVirtualBtn() {
        mTvSetVirtualSim = (TextView) findViewById(R.id.id_virtual_setting_ok);

        final int count = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getEnabledSimCount(this) :
            SdlMultiSimManager.getInstance(this).getEnabledSimCount(this);
        if (mSelectSlot == -1 && count == 2) {
            disableOKButton(true);
        } else {
            disableOKButton(false);
        }

        mTvSetVirtualSim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this,
                        BaiDuBigDataSurvey.OK4);
                final boolean isReady = SimCardUtils.isSlotReady(VirtualSimSettingActivity.this, mSelectSlot);
                if (isReady && !VirtualImsiUtils.isSlotVirtualSim(VirtualSimSettingActivity.this, mSelectSlot)) {
                    showConfirmDialog(mSelectSlot);
                } else {
                    setResultValue();
                }
            }
        });

    }

    private void initSimSettingText() {
        mVirtualSettingInfo = (TextView) findViewById(R.id.id_virtual_setting_info);
        // The app name is substituted into the info text's format argument.
        mVirtualSettingInfo.setText(getString(R.string.virtual_sim_setting_info, getString(R.string.app_name)));
    }

    /**
     * Reads the slot count, then fills a fixed two-entry array: left card for slot 0, right card
     * for slot 1. Every method that indexes simEntityArray by slot relies on this mapping. Labels
     * and dim icons set here are placeholders until checkSimState refreshes the slots in onResume.
     */
    private void initSimEntity() {
        mSimSlotNum = 0;
        mSimSlotNum = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getSimSlotCount() :
            SdlMultiSimManager.getInstance(this).getSimSlotCount();
        LogUtil.d("initSimEntity : mSimSlotNum is " + mSimSlotNum);
        simEntityArray = new SimEntity[2];
        // Shared by both radio buttons. It acts only when the clicked button ends up checked, maps
        // left to slot 0 and right to slot 1, and sends a selection analytics event tagged sim1 or
        // sim2.
        mSelectSlotListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof RadioButton) {
                    RadioButton rb = (RadioButton) view;
                    boolean isChecked = rb.isChecked();
                    if (isChecked) {
                        switch (view.getId()) {
                        case R.id.id_radio_left:
                            judgeIfShowDialog(0);
                            mBaiDuMap.clear();
                            mBaiDuMap.put("simcode", "sim1");
                            BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this, BaiDuBigDataSurvey.SELECT_SIM, mBaiDuMap);
                            break;
                        case R.id.id_radio_right:
                            judgeIfShowDialog(1);
                            mBaiDuMap.clear();
                            mBaiDuMap.put("simcode", "sim2");
                            BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this, BaiDuBigDataSurvey.SELECT_SIM, mBaiDuMap);
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        };

        // left
        sim1 = new SimEntity();
        View leftLayout = findViewById(R.id.id_virtual_setting_card_layout_left);
        // The radio buttons sit in their own layout, so they are looked up there rather than in
        // the card layouts.
        View layoutRadio = findViewById(R.id.radioLayout);
        if (leftLayout != null) {
            sim1.simLabel = (TextView) leftLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_left_label);
            sim1.simIcon = (ImageView) leftLayout.findViewById(R.id.id_virtual_setting_card_layout_left_image);
            sim1.simMark = (ImageView) leftLayout.findViewById(R.id.id_virtual_setting_card_layout_left_mark);
            sim1.radioButton = (RadioButton) layoutRadio.findViewById(R.id.id_radio_left);
            sim1.operationName = (TextView) leftLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_left_operator);

            sim1.genStyle = (TextView) leftLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_left_detail_style);
            sim1.duty = (TextView) leftLayout.findViewById(R.id.id_virtual_setting_card_layout_left_detail_duty);
        }

        sim1.simLabel.setText(getString(R.string.sim_label_sim1));
        sim1.simIcon.setImageResource(R.drawable.sim_card_40_ic_01_dim);
        sim1.simMark.setImageResource(R.drawable.virtual_sim_card_choosed_ic);
        sim1.radioButton.setOnClickListener(mSelectSlotListener);

        // isEmpty is true when getSimState returns 1, which is TelephonyManager.SIM_STATE_ABSENT.
        // It is computed once here and not refreshed by later state changes.
        sim1.isEmpty = PlatformUtils.isSemDevice() ? 1 == SemMultiSimManager.getInstance(this).getSimState(0) :
            1 == SdlMultiSimManager.getInstance(this).getSimState(0);

        sim2 = new SimEntity();
        View rightLayout = findViewById(R.id.id_virtual_setting_card_layout_right);
        if (rightLayout != null) {
            sim2.simLabel = (TextView) rightLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_right_label);
            sim2.simIcon = (ImageView) rightLayout.findViewById(R.id.id_virtual_setting_card_layout_right_image);
            sim2.simMark = (ImageView) rightLayout.findViewById(R.id.id_virtual_setting_card_layout_right_mark);
            sim2.radioButton = (RadioButton) layoutRadio.findViewById(R.id.id_radio_right);
            sim2.operationName = (TextView) rightLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_right_operator);

            sim2.genStyle = (TextView) rightLayout
                    .findViewById(R.id.id_virtual_setting_card_layout_right_detail_style);
            sim2.duty = (TextView) rightLayout.findViewById(R.id.id_virtual_setting_card_layout_right_detail_duty);
        }

        sim2.simLabel.setText(getString(R.string.sim_label_sim2));
        sim2.simIcon.setImageResource(R.drawable.sim_card_40_ic_02_dim);
        sim2.simMark.setImageResource(R.drawable.virtual_sim_card_choosed_ic);
        sim2.radioButton.setOnClickListener(mSelectSlotListener);
        sim2.isEmpty = PlatformUtils.isSemDevice() ? 1 == SemMultiSimManager.getInstance(this).getSimState(1) :
            1 == SdlMultiSimManager.getInstance(this).getSimState(1);

        if(simEntityArray != null && simEntityArray.length <= 2){
            simEntityArray[0] = sim1;
            simEntityArray[1] = sim2;
        } else {
            LogUtil.e("simEntityArray is filled nothing");
        }

        LogUtil.d("initSimEntity end : slot1 status : " + simEntityArray[0] + " slot2 status" + simEntityArray[1]);
        // Gives an initial check before adjustMarkOnCreateIfNeed, which may move it to another
        // slot.
        setDefaultSimSlot();
    }

    /**
     * Checks slot 0 when both slots are empty or both are filled; otherwise it checks whichever
     * slot is empty. For example, a card in slot 0 and none in slot 1 checks the right button.
     * setChecked does not fire the click listener, so this never reaches judgeIfShowDialog.
     */
    private void setDefaultSimSlot() {
        SimEntity slot1 = simEntityArray[0];
        SimEntity slot2 = simEntityArray[1];
        if ((slot1.isEmpty && slot2.isEmpty) || (!slot1.isEmpty && !slot2.isEmpty)) {
            slot1.radioButton.setChecked(true);
        } else if (slot1.isEmpty) {
            slot1.radioButton.setChecked(true);
        } else {
            slot2.radioButton.setChecked(true);
        }
    }

    /**
     * Decides what tapping slotID does. If both slots are filled or both empty, the slot is
     * selected when enabled, or the settings dialog is offered. If exactly one slot is empty,
     * picking the filled slot shows the spare-slot dialog and rechecks the empty one without
     * changing mSelectSlot. Picking the empty slot checks it and then takes the same
     * enabled-or-dialog path. For example, slot 0 empty with a tap on slot 1 shows the dialog and
     * moves the check back to slot 0.
     */
    private void judgeIfShowDialog(int slotID) {

        LogUtil.d("judgeIfShowDialog start:::" + slotID);
        SimEntity slot1 = simEntityArray[0];
        SimEntity slot2 = simEntityArray[1];

        // Re-choosing the current virtual slot only moves the check and sets mSelectSlot; it skips
        // checkSimSlot, so the OK button's enabled state is not touched here.
        if (slotID == mCurrentVirtualSlot) {
            LogUtil.d("judgeIfShowDialog: same as currentVirtualSlot, no need update.");
            mSelectSlot = slotID;
            if (slotID == 0) {
                slot1.radioButton.setChecked(true);
                slot2.radioButton.setChecked(false);
            } else {
                slot1.radioButton.setChecked(false);
                slot2.radioButton.setChecked(true);
            }
        } else {
            if ((slot1.isEmpty && slot2.isEmpty) || (!slot1.isEmpty && !slot2.isEmpty)) {
                if (judgeIfSlotEnable(this, slotID)) {
                    checkSimSlot(slotID);
                } else {
                    showCheckEnableDialog(slotID);
                }
            } else if ((slot1.isEmpty && slotID == 1) || (slot2.isEmpty && slotID == 0)) { // space
                // sim
                // slot is
                // chosed
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.title_spare_slot_selected);
                b.setMessage(getString(R.string.message_spare_slot_selected,
                        getString(R.string.app_name)));
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog mAlertDialog = b.create();
                mAlertDialog.show();
                if (slot1.isEmpty) {
                    slot1.radioButton.setChecked(true);
                    slot2.radioButton.setChecked(false);
                } else if (slot2.isEmpty) {
                    slot2.radioButton.setChecked(true);
                    slot1.radioButton.setChecked(false);
                }
            } else if (slot2.isEmpty && slotID == 1) {
                LogUtil.d("judgeIfShowDialog slot2.isEmpty && slotID == 1");
                slot1.radioButton.setChecked(false);
                slot2.radioButton.setChecked(true);
                if (judgeIfSlotEnable(this, slotID)) {
                    checkSimSlot(slotID);
                } else {
                    showCheckEnableDialog(slotID);
                }
            } else if (slot1.isEmpty && slotID == 0) {
                LogUtil.d("judgeIfShowDialog slot1.isEmpty && slotID == 0");
                slot1.radioButton.setChecked(true);
                slot2.radioButton.setChecked(false);
                if (judgeIfSlotEnable(this, slotID)) {
                    checkSimSlot(slotID);
                } else {
                    showCheckEnableDialog(slotID);
                }
            }
        }

    }

    /**
     * Asks the manager whether the slot is enabled, but only for slots 0 and 1 with a non-null
     * context. Any other input is logged and reported as enabled (true).
     */
    private boolean judgeIfSlotEnable(Context context, int slotID) {
        LogUtil.d("judgeIfSlotEnable start");
        boolean res = true;
        if (context != null && slotID >= 0 && slotID < 2) { 
            res = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(context, slotID) :
                SdlMultiSimManager.getInstance(this).isEnabledSim(context, slotID);
            LogUtil.d("judgeIfSlotEnable slotID is " + slotID + " isEnable is " + res);
        } else {
            LogUtil.e("judgeIfSlotEnable check param fail : context is " + context + " slotID is " + slotID);
        }
        return res;
    }

    /**
     * Maps READY to a real card, ABSENT to no card, and UNKNOWN to card off. Any other state, such
     * as a locked SIM, leaves the slot's view exactly as it was.
     */
    private void checkSimState(int slotID) {
        int state = 0;
        if (slotID >= 0 && slotID < mSimSlotNum) { 
            state = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getSimState(slotID) :
                SdlMultiSimManager.getInstance(this).getSimState(slotID);
            if (state == TelephonyManager.SIM_STATE_READY) {
                setSimState(slotID, SIM_SLOT_STATE_REALSIM);
            } else if (state == TelephonyManager.SIM_STATE_ABSENT) {
                setSimState(slotID, SIM_SLOT_STATE_NOCARD);
            } else if (state == TelephonyManager.SIM_STATE_UNKNOWN) {
                setSimState(slotID, SIM_SLOT_STATE_CARDOFF);
            }
        } else {
            LogUtil.w("checkSimState param check fail");
        }
    }

    /**
     * For a real or switched-off card it fills the label, shows the detail rows, picks the icon,
     * and sets the operator name and generation text. Generation comes from getNetworkType, then
     * SimCardUtils.getNetworkClass, then composeGeneration. For no card it delegates to
     * setNoSimView. In every valid case it finishes with adjustMarkOnResumeIfNeed for this slot.
     */
    private void setSimState(int slotID, int state) {
        Log.d(TAG, "setSimState sim slot id is " + slotID + "sim state is " + state);
        if (slotID >= 0 && slotID < simEntityArray.length) {
        SimEntity sim = simEntityArray[slotID];

            if (state == SIM_SLOT_STATE_REALSIM || state == SIM_SLOT_STATE_CARDOFF) {
                if (sim == null) {
                    LogUtil.e("setSimState error : sim is null, slotID is " + slotID);
                    return;
                }
                sim.simLabel.setText(getSimName(slotID));
                sim.operationName.setVisibility(View.VISIBLE);
                sim.genStyle.setVisibility(View.VISIBLE);
                sim.duty.setVisibility(View.VISIBLE);
                // The duty text depends on the label just set: getSimName returns the virtual
                // label only for mCurrentVirtualSlot, so that slot gets the data-only duty text.
                if (sim.simLabel.getText().equals(getString(R.string.label_virtual_card))) {
                    sim.duty.setText(getString(R.string.sim_duty_data));
                } else {
                    sim.duty.setText(getString(R.string.sim_duty_all));
                }

                if (state == SIM_SLOT_STATE_REALSIM) {
                    sim.simIcon.setImageResource(getSimIcon(slotID));
                } else {
                    sim.simIcon.setImageResource(simIconDimArrays[slotID]);
                }

                String networkMode;
                if (SimCardUtils.isChinaModel() || SimCardUtils.isHKTWModel()) {
                    sim.operationName.setText(getPhoneChinaPLMNName(slotID));
                } else {
                    sim.operationName.setText(getPhonePLMNName(slotID));
                }

                int type;
                type = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getNetworkType(slotID) :
                    SdlMultiSimManager.getInstance(this).getNetworkType(slotID);
                networkMode = composeGeneration(SimCardUtils.getNetworkClass(type));
                // When the generation is "Unknown" and the operator shown is the full-name
                // operator resource, "2G" is displayed instead.
                if (networkMode.equals("Unknown")
                        && sim.operationName.getText().toString().equals(
                                getString(R.string.ctc_full_operator_name))) {
                    networkMode = "2G";
                }
                sim.genStyle.setText(networkMode);
            } else if (state == SIM_SLOT_STATE_NOCARD) {
                setNoSimView(slotID);
            }

            adjustMarkOnResumeIfNeed(slotID);
        } else {
            LogUtil.w("setSimState param check fail");
        }
    }

    /**
     * The intent extra is one-based and the decrement inside the log call stores it zero-based: 2
     * becomes slot 1, and the default 0 becomes -1. Removing that log line would drop the
     * decrement. Selection then goes to the first enabled slot holding a virtual SIM, else the
     * first enabled empty slot; if neither exists, mSelectSlot is left as it was.
     */
    private void adjustMarkOnCreateIfNeed() {
        mCurrentVirtualSlot = getIntent().getIntExtra("extra_virtual_slot", 0);
        LogUtil.d("adjustMarkOnCreateIfNeed :  mCurrentVirtualSlot is " + (--mCurrentVirtualSlot));
        int simSlotCount = 0;
        simSlotCount = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).getSimSlotCount() :
            SdlMultiSimManager.getInstance(this).getSimSlotCount();
        boolean bEnable;
        for (int i = 0; i < simSlotCount; i++) {
            bEnable = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(this, i) :
                SdlMultiSimManager.getInstance(this).isEnabledSim(this, i);
            if (VirtualImsiUtils.isSlotVirtualSim(this, i) && bEnable) {
                LogUtil.d("adjustMarkOnCreateIfNeed : have one virtual card, show mark on slot id is " + i);
                showSimSlotMarkBySlotID(i);
                mSelectSlot = i;
                return;
            }
        }

        LogUtil.d("adjustMarkOnCreateIfNeed : have no virtual card, show mark on empty slot");
        for (int i = 0; i < simSlotCount; i++) {
            bEnable = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(this, i) :
                SdlMultiSimManager.getInstance(this).isEnabledSim(this, i);
            if (SimCardUtils.isSlotEmpty(this, i) && bEnable) {
                LogUtil.d("adjustMarkOnCreateIfNeed : have no virtual card, show mark on slot id is " + i);
                showSimSlotMarkBySlotID(i);
                mSelectSlot = i;
                return;
            }
        }
    }

    /**
     * If exactly one slot is enabled, that slot is selected. Otherwise, with nothing selected, all
     * marks are cleared. When slotID is the selected slot, its mark stays if the slot is enabled
     * or is cleared if not, with mSelectSlot kept either way. A refresh of any other slot changes
     * nothing.
     */
    private void adjustMarkOnResumeIfNeed(int slotID) {

        LogUtil.d("adjustMarkOnResumeIfNeed : Show checked slot is " + slotID + " mSelectSlot is " + mSelectSlot);
        if (slotID >= 0 && slotID < 2) {
            int onlySlot = checkIfOnlyEnableSlot(); // 0 1 represent the slot
                                                    // which can select
            if(onlySlot != -1){
                showSimSlotMarkBySlotID(onlySlot);
                mSelectSlot = onlySlot;
            } else if (mSelectSlot == -1) {
                showSimSlotMarkBySlotID(-1);
            } else if (mSelectSlot >= 0 && slotID == mSelectSlot) {
                boolean isEnable;
                isEnable = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(this, mSelectSlot) :
                    SdlMultiSimManager.getInstance(this).isEnabledSim(this, mSelectSlot);
                if (isEnable) {
                    showSimSlotMarkBySlotID(slotID);
                } else {
                    LogUtil.d("adjustMarkOnResumeIfNeed :  mSelectSlot + " + mSelectSlot
                            + " is disable, clear mark!");
                    showSimSlotMarkBySlotID(-1);
                }
            }
        } else {
            LogUtil.e("adjustMarkOnResumeIfNeed check param fail");
        }
    }

    /**
     * Returns 0 when only slot 0 is enabled and -1 when both are. It returns 1 whenever slot 0 is
     * disabled, without checking slot 1, so two disabled slots also give 1.
     */
    private int checkIfOnlyEnableSlot() {
        boolean isEnable;
        isEnable = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(this, 0) :
            SdlMultiSimManager.getInstance(this).isEnabledSim(this, 0);
        LogUtil.d("checkIfOnlyEnableSlot start: slot 1 enable state is " + isEnable);
        if (isEnable) {
            isEnable = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(this).isEnabledSim(this, 1) :
                SdlMultiSimManager.getInstance(this).isEnabledSim(this, 1);
            LogUtil.d("checkIfOnlyEnableSlot start: slot 2 enable state is " + isEnable);
            if (!isEnable) {
                return 0;
            }
            return -1;
        } 
        return 1;
    }

    /**
     * true disables the button and greys its text; false enables it and restores the label colour.
     */
    private void disableOKButton(boolean ifNeeded) {
        if (ifNeeded) {
            mTvSetVirtualSim.setEnabled(false);
            mTvSetVirtualSim.setTextColor(getResources().getColor(R.color.text_disabled));
        } else {
            mTvSetVirtualSim.setEnabled(true);
            mTvSetVirtualSim.setTextColor(getResources().getColor(R.color.virtual_setting_label_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows the no-SIM label and the dim icon for the slot, and hides the operator, generation and
     * duty rows. A null entry is skipped without logging.
     */
    private void setNoSimView(int slotID) {
        if (simEntityArray != null && slotID >= 0 && slotID < simEntityArray.length) {
            SimEntity sim = simEntityArray[slotID];
            if (sim != null) {
                sim.simLabel.setText(getResources().getString(R.string.sim_label_no_sim));
                sim.simIcon.setImageResource(simIconDimArrays[slotID]);
                sim.operationName.setVisibility(View.GONE);
                sim.genStyle.setVisibility(View.GONE);
                sim.duty.setVisibility(View.GONE);
            }
        } else {
            LogUtil.e("setNoSimView param check fail");
        }
    }

    /**
     * Among entries whose canSelected is true, it marks the target slot, stores it in mSelectSlot
     * and enables OK; every other such entry is unchecked. Entries with canSelected false are left
     * untouched.
     */
    private void checkSimSlot(int slotID) {
        if (simEntityArray != null && slotID >= 0 && slotID < simEntityArray.length) {
            for (int i = 0; i < simEntityArray.length; i++) {
                if (simEntityArray[i].canSelected) {
                    if (i == slotID) {
                        showSimSlotMarkBySlotID(i);
                        mSelectSlot = slotID;
                        disableOKButton(false);
                        LogUtil.d("checkSimSlot : mSelectSlot = " + mSelectSlot);
                    } else {
                        simEntityArray[i].radioButton.setChecked(false);
                    }
                }
            }
        } else {
            LogUtil.e("checkSimSlot param check fail");
        }
    }

    /**
     * -1 unchecks every button; any other value checks only the entry at that index. A value with
     * no matching index therefore also unchecks all.
     */
    private void showSimSlotMarkBySlotID(int slotID) {
        if (simEntityArray != null && simEntityArray.length > 0) {
            if (slotID == -1) {
                for (int i = 0; i < simEntityArray.length; i++) {
                    simEntityArray[i].radioButton.setChecked(false);
                }
            } else {
                for (int i = 0; i < simEntityArray.length; i++) {
                    simEntityArray[i].radioButton.setChecked(slotID == i);
                }
            }
        } else {
            LogUtil.w("showSimSlotMarkBySlotID param check fail");
        }
    }

    /**
     * Maps network class 1, 2 and 3 to "2G", "3G/2G" and "4G/3G/2G"; for example, class 3 gives
     * "4G/3G/2G". Any other class gives the localized unknown text.
     */
    public String composeGeneration(int networkType) {

        String result;
        if (networkType == 1) {
            result = "2G";

        } else if (networkType == 2) {
            result = "3G/2G";
        } else if (networkType == 3) {
            result = "4G/3G/2G";
        } else {
            result = getString(R.string.unknown);
        }

        return result;
    }

    /**
     * The message shows the slot one-based, so slot 0 reads as 1. The dialog cannot be cancelled,
     * so one button must be pressed: OK returns the result, and Cancel keeps the activity open
     * with the selection unchanged.
     */
    public void showConfirmDialog(final int willingSlot) {
        LogUtil.d("showConfirmDialog willingSlot is " + willingSlot);
        String message = getString(R.string.virtual_setting_confirm_dialog_message, willingSlot+1);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.virtual_setting_confirm_dialog_title));
        b.setMessage(message);
        b.setPositiveButton(getString(R.string.dialog_text_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this,
                                BaiDuBigDataSurvey.OK5);
                        dialog.dismiss();
                        setResultValue();
                    }
                });
        b.setNegativeButton(getString(R.string.dialog_text_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this,
                                BaiDuBigDataSurvey.CANCEL10);
                        dialog.dismiss();
                    }
                });

        b.setCancelable(false);
        AlertDialog mAlertDialog = b.create();
        mAlertDialog.show();
    }

    /**
     * Result code -1 equals Activity.RESULT_OK. The extra carries mSelectSlot as is, which may be
     * -1 when nothing was chosen.
     */
    private void setResultValue() {
        Intent i = new Intent();
        i.putExtra(EXTRA_ACTIVATE_SLOT, mSelectSlot);
        setResult(-1, i);
        LogUtil.d("VirtualBtnClicked : set Slot is " + mSelectSlot);
        finish();
    }

    /**
     * The settings button opens SIM settings and stores willingSlot in mSelectSlot. On return, the
     * refresh from onResume marks that slot if it is now enabled or clears the mark if not. Cancel
     * restores the mark to the previous mSelectSlot. The dialog cannot be dismissed by back or
     * outside touch.
     */
    public void showCheckEnableDialog(final int willingSlot) {
        LogUtil.d("showCheckEnableDialog willingSlot is " + willingSlot);
        String message = getString(R.string.message_check_slot_enbale);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.title_check_slot_enable));
        b.setMessage(message);
        b.setPositiveButton(getString(R.string.app_settings),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        BaiDuBigDataSurvey.onEvent(VirtualSimSettingActivity.this,
                                BaiDuBigDataSurvey.OK6);
                        goSimcardSetting();
                        mSelectSlot = willingSlot;
                        dialog.dismiss();
                    }
                });
        b.setNegativeButton(getString(R.string.dialog_text_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        showSimSlotMarkBySlotID(mSelectSlot);
                        dialog.dismiss();
                    }
                });

        b.setCancelable(false);
        AlertDialog mAlertDialog = b.create();
        mAlertDialog.show();
    }

    /**
     * 显示虚商卡基本信息
     *
     * @param slotID  虚商卡所在卡槽
     * @param imsi  虚商卡IMSI
     */
    private void adjustVirtualSimView(int slotID, String imsi) {
        // The operator name is replaced only when the IMSI is found in testImsi; the virtual label
        // is set in every valid case.
        if (simEntityArray != null && slotID >= 0 && slotID < simEntityArray.length) {
            String productName = getProductNameFromImsi(imsi);
            if (productName != null) {
                simEntityArray[slotID].operationName.setText(productName);
            }
            simEntityArray[slotID].simLabel.setText(getString(R.string.sim_label_virtual));
        } else {
            LogUtil.e("checkSimSlot param check fail");
        }
    }

    /**
     * Opens the system SIM settings screen through the implicit action settings.SIM_CARD_NETWORK.
     */
    private void goSimcardSetting() {
        Intent intent = new Intent();
        intent.setAction("settings.SIM_CARD_NETWORK");
        this.startActivity(intent);
    }

    /**
     * Looks up the product name for an IMSI in the test IMSI table.
     */
    private String getProductNameFromImsi(String imsi) {
        // A null IMSI or no matching row returns null, and the first matching row wins.
        if (imsi != null) {
            for (int i = 0; i < testImsi.length; i++) {
                if (imsi.equalsIgnoreCase(testImsi[i][0])) {
                    return testImsi[i][1];
                }
            }
        }
        return null;
    }

    /**
     * Counts entries whose isEmpty flag is false, using the flags captured in initSimEntity. It
     * returns 0 for a null or empty array.
     */
    private int getEnableSimNum() {
        int result = 0;
        if (simEntityArray != null && simEntityArray.length != 0) {
            for (int i = 0; i < simEntityArray.length; i++) {
                if (!simEntityArray[i].isEmpty) {
                    result++;
                }
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * View holder for one slot's card and radio button. isEmpty is set once in initSimEntity;
     * canSelected defaults to true and is consulted only by checkSimSlot.
     */
    class SimEntity {
        TextView simLabel;
        ImageView simIcon;
        ImageView simMark;
        RadioButton radioButton;
        TextView operationName;
        TextView genStyle;
        TextView duty;
        boolean isEmpty;
        boolean canSelected = true;
        /**
         * Read only through its accessors and toString; the visible operator text lives in
         * operationName.
         */
        String operationNameString;
        public String getOperationNameString() {
            return operationNameString;
        }

        public void setOperationNameString(String operationNameString) {
            this.operationNameString = operationNameString;
        }

        @Override
        public String toString() {
            return "SimEntity : simLabel=" + simLabel + " simIcon=" + simIcon + " simMark="
                    + simMark + " radioButton=" + radioButton + " operationName=" + operationName
                    + " namePhoneName=" + operationNameString + " generation=" + genStyle
                    + " duty=" + duty + " isEmpty=" + isEmpty + " canSelected=" + canSelected;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(simStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start, paired with the page end in onPause.
        BaiDuBigDataSurvey.onPageStart(this, this.getClass().getSimpleName());

        LogUtil.d("onResume start");
        // The reply is queued and handled after onResume returns. It then replaces the generation
        // text that checkSimState writes below with the preferred-mode name.
        judgetCurrentNetworkType();
        // This refresh also reflects changes made while the user was away, such as enabling a slot
        // from the settings dialog.
        for (int i = 0; i < mSimSlotNum; i++) {
            checkSimState(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, this.getClass().getSimpleName());
    }

}
