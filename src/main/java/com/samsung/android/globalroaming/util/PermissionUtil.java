/*
 * Checks and requests Android runtime permissions, and shows a guide dialog that lists the
 * permission groups still missing and links to this app's settings page. A caller starts the flow
 * with requestPermission, which launches PermissionGuideDialogActivity with the permission array,
 * request code, caller string and a function string resource id as extras. The activity checks
 * each permission again. If all are held, it posts a RequestPermissionResult on the default
 * EventBus at once. Otherwise it either shows the guide dialog or asks the system, and posts when
 * the dialog is dismissed or when the system answers with the matching request code.
 */
package com.samsung.android.globalroaming.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final String PREF_KEY_PERMISSION_NOTIFICATION_LIST = "PERMISSION_NOTIFICATION_LIST";
    public static final String PREF_KEY_PERMISSION_NOTIFICATION_FUNCTION = "PERMISSION_NOTIFICATION_FUNCTION";
    public static final String PREF_FILE_NAME = "UserProfile";
    private static final String PERMISSION_GROUP_SENSORS = "android.permission-group.SENSORS";
    private static final String PERMISSION_GROUP_LOCATION = "android.permission-group.LOCATION";
    private static final String PERMISSION_GROUP_STORAGE = "android.permission-group.STORAGE";
    private static final String PERMISSION_GROUP_MICROPHONE = "android.permission-group.MICROPHONE";
    private static final String PERMISSION_GROUP_PHONE = "android.permission-group.PHONE";
    private static final String PERMISSION_GROUP_CONTACTS = "android.permission-group.CONTACTS";
    private static final String PERMISSION_GROUP_CALENDAR = "android.permission-group.CALENDAR";
    private static final String PERMISSION_GROUP_SMS = "android.permission-group.SMS";
    private static final String PERMISSION_GROUP_CAMERA = "android.permission-group.CAMERA";
    private static final String PREF_KEY_SENSOR_PERMISSION_REQUESTED = "SENSOR_PERMISSION_REQUESTED";
    private static final String PREF_KEY_LOCATION_PERMISSION_REQUESTED = "LOCATION_PERMISSION_REQUESTED";
    private static final String PREF_KEY_STORAGE_PERMISSION_REQUESTED = "STORAGE_PERMISSION_REQUESTED";
    private static final String PREF_KEY_MICROPHONE_PERMISSION_REQUESTED = "MICROPHONE_PERMISSION_REQUESTED";
    private static final String PREF_KEY_PHONE_PERMISSION_REQUESTED = "PHONE_PERMISSION_REQUESTED";
    private static final String PREF_KEY_CONTACTS_PERMISSION_REQUESTED = "CONTACTS_PERMISSION_REQUESTED";
    private static final String PREF_KEY_CALENDAR_PERMISSION_REQUESTED = "CALENDAR_PERMISSION_REQUESTED";

    private static final String PREF_KEY_MESSAGES_PERMISSION_REQUESTED = "MESSAGES_PERMISSION_REQUESTED";
    private static final String PREF_KEY_CAMERA_PERMISSION_REQUESTED = "CAMERA_PERMISSION_REQUESTED";


    private static final String TAG = "PermissionUtil";

    /**
     * These match PackageManager's GRANTED and DENIED values, so results from PermissionChecker
     * and from onRequestPermissionsResult can be compared against them directly.
     */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;

    /**
     * Permission check was revoked by an AppOp.
     */
    public static final int PERMISSION_DENIED_APP_OP = -2;

    /**
     * PermissionChecker also reports PERMISSION_DENIED_APP_OP when the permission is granted but
     * its app-op is off, so callers should treat anything other than PERMISSION_GRANTED as not
     * held.
     */
    public static int checkSelfPermission(@NonNull Context context,@NonNull String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }

    /**
     * Returns PERMISSION_GRANTED only if the array is non-empty and every entry is granted. An
     * empty array gives PERMISSION_DENIED. The loop stops at the first permission not held, e.g.
     * {granted, denied, granted} returns DENIED after two checks.
     */
    public static int checkSelfPermissions(@NonNull Context context,@NonNull String[] permissions) {
        int ret = PERMISSION_DENIED;
        int length = permissions.length;
        if (length > 0){
            ret = PERMISSION_GRANTED;
            for (String permission : permissions) {
                if (checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
                    ret = PERMISSION_DENIED;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only permissions not yet held are passed on, so the system prompt never lists one the app
     * already has, and the list is empty when all are held.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,int requestCode){
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
    }

    /**
     * Has three outcomes. It returns null when there is no PackageManager or a lookup throws, and
     * the adapter then drops that entry. It returns an empty PermissionData (null text, icon 0)
     * when the group info is null. Otherwise it returns the group's label and icon. Mapping each
     * permission to its group lets several permissions of one group collapse into a single row.
     */
    private static PermissionData getPermissionData(Context context,String permission) {
        PermissionData permData = new PermissionData();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PermissionInfo permInfo;
            PermissionGroupInfo permGroupInfo;
            try {
                permInfo = pm.getPermissionInfo(permission, 0);
                permGroupInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
                if (permGroupInfo == null) {
                    return permData;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e){
                e.printStackTrace();
                return null;
            }

            permData.setTxt(permGroupInfo.loadLabel(pm).toString());
            permData.setIconId(permGroupInfo.icon);
        } else {
            permData = null;
        }
        return permData;
    }

    private static String getPermissionGroupLabel(Context context,String permission_group) {
        String name = "";
        PackageManager pm = context.getPackageManager();
        if (pm != null && !TextUtils.isEmpty(permission_group)) {
            try {
                PermissionGroupInfo info = pm.getPermissionGroupInfo(permission_group, 0);
                name = info.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Returns null when either string is null or empty. Only the first occurrence is bolded, and
     * if textToBold is absent the plain spannable comes back unstyled. Example: text "Allow to use
     * Roaming", textToBold "Roaming" gives startIndex 13, endIndex 20.
     */
    private static Spannable makeSectionOfTextBold(String text, String textToBold) {
        Spannable boldSpannable = null;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(textToBold)) {
            boldSpannable = new SpannableString(text);
            int startIndex = text.indexOf(textToBold);
            int endIndex = startIndex + textToBold.length();
            if (startIndex >= 0 && endIndex >= startIndex) {
                boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return boldSpannable;
    }

    /**
     * The positive button opens this app's details page in Settings. The negative button and
     * cancelling only dismiss the dialog, so the dismiss listener that the caller attaches decides
     * what happens next.
     */
    public static AlertDialog createPermissionGuideDialog(Context context, String[] permissions,String function) {
        PermissionListAdapter permissionListAdapter = new PermissionListAdapter(context, R.layout.permission_list_item, permissions);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.permission_request_dialog, null);

        dialog.setView(layout);
        TextView textView = (TextView) layout.findViewById(R.id.permission_request_description);
        if (textView != null) {
            // The layout's description text is used as a format string with function as its only
            // argument. When makeSectionOfTextBold returns null (e.g. an empty function), the
            // layout's original text is left in place.
            String tet = String.format(textView.getText().toString(), function);
            Spannable spannable = makeSectionOfTextBold(tet, function);
            if (spannable != null) {
                textView.setText(spannable);
            }
        }
        ListView listView = (ListView) layout.findViewById(R.id.permission_list);
        if (listView != null) {
            listView.setAdapter(permissionListAdapter);
        }

        dialog.setPositiveButton(R.string.permission_setting_action_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Uses a "package" URI carrying this app's package name, so Settings opens
                        // the page where the user can grant denied permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        launchApplication(context, intent);
                    }
                });



        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return dialog.create();
    }

    /**
     * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added in that
     * case. A missing handling activity is only logged, never thrown.
     */
    public static void launchApplication(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                Log.v(TAG, "Context is type of Activity");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v(TAG, "Failed to startActivity! " + e.getMessage());
        }
    }

    /**
     * Returns true if at least one permission has no rationale to show, and "|| ret" keeps it true
     * once set; e.g. rationale results {true, false} give true. Below API 23, or with a null
     * activity or a null or empty array, it returns false. shouldShowRequestPermissionRationale is
     * false both for a permission never asked about and for one denied with "don't ask again", so
     * either case counts.
     */
    public static boolean shouldShowPermissionGuideDialog(Activity activity, String[] permissions) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                &&activity != null
                && permissions != null
                && permissions.length > 0) {
            for (String permission : permissions) {
                ret = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || ret;
            }
        }
        return ret;
    }

    /**
     * functionName is a string resource id that is inserted into the dialog text. caller is copied
     * into the posted result, so EventBus subscribers can tell whose request finished.
     */
    public static void requestPermission(@NonNull Context context, @NonNull String[] permissions,int functionName,String caller, int requestCode) {
        Log.v(TAG, "permission--- requestPermission");
        Intent intent = new Intent(context, PermissionUtil.PermissionGuideDialogActivity.class);
        intent.putExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_PERMISSION_ARRAY, permissions);
        intent.putExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_CALLER, caller);
        intent.putExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_FUNCTION_NAME, functionName);
        launchApplication(context, intent);
    }



    private static class PermissionListAdapter extends ArrayAdapter<PermissionData> {
        private Context mContext = null;
        private List<PermissionData> mPermissionList;
        private PermissionListAdapter(Context context, int ViewResId, List<PermissionData> items) {
            super(context, ViewResId, items);
            mContext = context;
            mPermissionList = items;
        }

        /**
         * Duplicates are removed through PermissionData.equals, so permissions of the same group
         * show as one row. addAll then fills ArrayAdapter's own list, so getCount matches
         * mPermissionList.
         */
        private PermissionListAdapter(Context context, int ViewResId, String[] permissions) {
            super(context, ViewResId);
            mContext = context;
            mPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                PermissionData permInfo = PermissionUtil.getPermissionData(context,permission);
                if (permInfo != null && !mPermissionList.contains(permInfo)) {
                    mPermissionList.add(permInfo);
                }
            }
            super.addAll(mPermissionList);
        }

        @Override
        public View getView(int nPosition, View view, ViewGroup parent) {

            ImageView permissionIcon = null;
            TextView permissionName = null;

            // 현재 리스트의 한 항목이 처음 보여지는 경우
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.permission_list_item, null);
                permissionIcon = (ImageView) view.findViewById(R.id.permission_icon);
                permissionName = (TextView) view.findViewById(R.id.permission_name);

                view.setTag(R.id.permission_icon, permissionIcon);
                view.setTag(R.id.permission_name, permissionName);
            } else {
                // 이전에 해당 항목이 보여져서 - 저장해 놓은 항목을 불러온다. View 객체를 바로 가지고 온다.
                permissionIcon = (ImageView) view.getTag(R.id.permission_icon);
                permissionName = (TextView) view.getTag(R.id.permission_name);
            }

            // nPosition is valid for mPermissionList because the constructor added the same items,
            // in the same order, to the adapter's own list.
            PermissionData permissionData = mPermissionList.get(nPosition);

            if (permissionData != null) {
                if (permissionIcon != null) {
                    permissionIcon.setImageResource(permissionData.getIconId());
                    // SRC_IN replaces the icon's own colours with this one fixed colour while
                    // keeping its shape, so every group icon is drawn in the same tone.
                    permissionIcon.setColorFilter(Color.parseColor("#80252525"), PorterDuff.Mode.SRC_IN);
                }
                if (permissionName != null) {
                    permissionName.setText(permissionData.getTxt());
                }
            }
            return view;
        }

    }

    /**
     * One dialog row: a permission group's label and its icon resource id.
     */
    private static class PermissionData {
        private String name;
        private int iconId;

        public PermissionData() {
        }

        public PermissionData(String name, int iconId) {
            setTxt(name);
            setIconId(iconId);
        }
        public String getTxt() {
            return name;
        }

        public void setTxt(String name) {
            this.name = name;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        /**
         * Two rows are equal when they have the same class, the same label (TextUtils.equals is
         * null-safe) and the same icon id. List.contains in the adapter relies on this to drop
         * duplicate groups.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj != null && obj.getClass().equals(getClass())) {
                    PermissionUtil.PermissionData item = (PermissionUtil.PermissionData) obj;
                    return TextUtils.equals(this.name, item.name) && this.iconId == item.iconId;
                }
            } else {
                return true;
            }
            return false;
        }
    }

    /**
     * A transient activity that exists only to run one permission request. It must end through
     * postResult or finish, because nothing else closes it.
     */
    public static class PermissionGuideDialogActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

        public static final String EXTRA_PERMISSION_ARRAY = "permissions";
        public static final String EXTRA_REQUEST_CODE = "requestCode";
        public static final String EXTRA_CALLER = "caller";
        public static final String EXTRA_FUNCTION_NAME = "function";
        private Intent mIntent;
        private AlertDialog dialog;
        private int mRequestCode;
        private String[] permissions;
        private int mFunctionName;
        private RequestPermissionResult mResult;
        /**
         * Set by postResult. onDestroy reads it to tell whether a result was already posted.
         */
        private boolean mSentResult = false;




        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mIntent = getIntent();
            mResult = new RequestPermissionResult();
            // Missing extras default to request code 0 and the app_name string as the function
            // text.
            mRequestCode = mIntent.getIntExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_REQUEST_CODE, 0);
            mResult.caller = mIntent.getStringExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_CALLER);
            permissions = mIntent.getStringArrayExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_PERMISSION_ARRAY);
            mFunctionName = mIntent.getIntExtra(PermissionUtil.PermissionGuideDialogActivity.EXTRA_FUNCTION_NAME, R.string.app_name);
            boolean granted = true;
            List<String> lists = new ArrayList<>();
            // A null or empty permission array leaves granted true, so the activity reports
            // success immediately.
            if (permissions != null && permissions.length > 0) {
                for(String permission : permissions) {
                    if (PermissionChecker.checkSelfPermission(this, permission) != PERMISSION_GRANTED ) {
                        granted = false;
                        lists.add(permission);
                   }
                }
            }

            if (granted) {
                postResult(true);
            } else {
                String[] deniedPermissions = lists.toArray(new String[lists.size()]);
                // Takes the dialog path when any denied permission has no rationale to show.
                // Otherwise it goes straight to the system prompt.
                if (shouldShowPermissionGuideDialog(this, deniedPermissions)) {
                    dialog = createPermissionGuideDialog(this, deniedPermissions, getString(mFunctionName));
                    if (dialog != null) {
                        // Dismissal follows either button and cancelling, so all three post false.
                        // The settings button also posts false, because the user has not granted
                        // anything yet at that point.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.v(TAG, "permission--- dialog dismissed");
                                postResult(false);
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // A saved state means this activity was recreated after the system request was
                    // already made, so it waits for onRequestPermissionsResult instead of asking a
                    // second time.
                    if(savedInstanceState !=null){
                        Log.v(TAG, "permission--- onCreate return");
                        return;
                    }
                    ActivityCompat.requestPermissions(this, deniedPermissions, mRequestCode);
                }
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            Log.v(TAG, "permission--- onSaveInstanceState");
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onDestroy() {
            Log.v(TAG, "permission---  onDestroy");
            // Runs only on a real finish, not on a configuration change. If nothing was posted,
            // the result is marked denied here, but no event is sent from this method.
            if (!isChangingConfigurations()) {
                Log.v(TAG, "permission--- is not ChangingConfigurations");
                if (!mSentResult && mResult != null) {
                    mResult.isAllGranted = false;
                }
            }
            super.onDestroy();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Only the request code taken from the intent is answered with a posted result. Any
            // other code just closes the activity without posting.
            if (requestCode == mRequestCode) {
                postResult(checkGranted(grantResults) == PERMISSION_GRANTED);
            } else {
                finish();
            }
        }

        /**
         * Reuses the single mResult object, whose caller was filled in onCreate. finish comes
         * after the post so the activity never outlives its answer.
         */
        private void postResult(boolean granted) {
            mResult.isAllGranted = granted;
            EventBus.getDefault().post(mResult);
            mSentResult = true;
            finish();
        }
        /**
         * Works like checkSelfPermissions but over the grant results. An empty array, which the
         * platform delivers when the request is interrupted, counts as PERMISSION_DENIED.
         */
        private int checkGranted(int [] grantResults) {
            int result = PERMISSION_DENIED;
            int length = grantResults.length;
            if (length > 0) {
                result = PERMISSION_GRANTED;
                for (int granted : grantResults) {
                    if (granted != PERMISSION_GRANTED) {
                        result = PERMISSION_DENIED;
                        break;
                    }
                }
            }
            return result;
        }


    }

    /**
     * The event posted on the default EventBus: isAllGranted is the outcome, and caller is the
     * string passed to requestPermission.
     */
    public static class RequestPermissionResult {
        public boolean isAllGranted;
        public String caller;
        public void RequestPermissionResult() {
        }
    }

}
