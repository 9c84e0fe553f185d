package com.samsung.android.globalroaming;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

// TEMPORARY (resources helper): renders layouts to PNG; to be deleted.
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ResTmpInflateTest {
    static void fill(AppCompatActivity a, View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(a, ((ViewGroup) v).getChildAt(i));
        }
        if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() == 0 && v.getId() > 0) {
            ((TextView) v).setText("[" + a.getResources().getResourceEntryName(v.getId()) + "]");
        }
        if (v.getVisibility() == View.GONE && v.getId() > 0) v.setVisibility(View.VISIBLE);
    }

    @Test
    public void prefs() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        android.preference.PreferenceManager pm = new android.preference.PreferenceManager(a, 100);
        android.preference.PreferenceScreen ps = pm.inflateFromResource(a, R.xml.pref_global_roaming, null);
        int[] keys = {R.string.key_control_shortcut, R.string.key_control_pay_protect, R.string.key_reset_roaming_data,
            R.string.key_feedback, R.string.key_disable_current_softsim, R.string.key_account_preferences, R.string.key_set_virtual_sim,
            R.string.title_customer_preference, R.string.title_history_preference, R.string.title_help_preference,
            R.string.title_about_preference, R.string.title_notice_preference};
        for (int k : keys) {
            android.preference.Preference p = ps.findPreference(a.getString(k));
            System.out.println("RESPREF " + a.getString(k) + " -> " + (p == null ? "MISSING" : p.getClass().getSimpleName() + " '" + p.getTitle() + "' " + p.getIntent()));
        }
        System.out.println("RESPREF cat " + ps.findPreference("key_roaming_category"));
        System.out.println("RESFMT " + a.getString(R.string.time_left, 2, 5) + " | " + a.getString(R.string.noti_in_use_for_time, 1, 2)
            + " | " + String.format(a.getString(R.string.legal_information_part2), "A", "B", "C") + " | " + a.getString(R.string.noti_package_available, "Japan", "30")
            + " | " + String.format(a.getString(R.string.noti_recommend_area_package_traffic), "X", "10", 3) + " | " + a.getString(R.string.virtual_setting_confirm_dialog_message, 2)
            + " | " + a.getString(R.string.dialog_disable_current_softsim_message, "App") + " | " + String.format(a.getString(R.string.package_number), 4));
        for (String n : new String[]{"Africa_country_list", "index_string_array"}) {
            System.out.println("RESARR " + n + " " + a.getResources().getStringArray(a.getResources().getIdentifier(n, "array", a.getPackageName())).length);
        }
    }

    @Test
    public void render() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] names = System.getProperty("res.layouts", "").split(",");
        for (String name : names) {
            int id = a.getResources().getIdentifier(name, "layout", a.getPackageName());
            FrameLayout parent = new FrameLayout(a);
            View v = LayoutInflater.from(a).inflate(id, parent, false);
            parent.addView(v);
            parent.setBackgroundColor(Color.WHITE);
            fill(a, v);
            int w = (int) (360 * a.getResources().getDisplayMetrics().density);
            int h = (int) (640 * a.getResources().getDisplayMetrics().density);
            parent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            parent.layout(0, 0, w, Math.max(1, parent.getMeasuredHeight()));
            Bitmap b = Bitmap.createBitmap(w, Math.max(1, parent.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
            parent.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/res/" + name + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }
}
