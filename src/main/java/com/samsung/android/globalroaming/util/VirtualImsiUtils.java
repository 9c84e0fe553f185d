/*
 * Keeps a database table of IMSIs that mark virtual SIM subscribers, and works out which phone
 * slot, if any, currently holds one. The add, remove and check methods each load every VirtualImsi
 * row and compare IMSIs ignoring case. The slot checks read a slot's subscriber ID through the Sem
 * or Sdl multi-SIM manager, chosen by platform, and match it against the table or against the
 * "imsi" column of a cursor the caller supplies. getCurrentVirtualSlot first compares slots 0 and
 * 1 with the soft-SIM adapter's active IMSI, then falls back to the table. A DbException is
 * printed and read as no match or failure.
 */
package com.samsung.android.globalroaming.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.widget.VirtualImsi;

import java.util.List;

public class VirtualImsiUtils {


    /**
     * Returns false for null or empty input. Returns true without writing when the IMSI is already
     * stored. Otherwise it returns the result of saveBindingId, and false if that throws.
     */
    public static final boolean addVirtualImsiToDB(String imsi) {
        if (null == imsi || imsi.isEmpty()) {
            return false;
        }
        // Without this guard, adding the same IMSI twice, even in different case, would save a
        // second row.
        if (checkIfImsiExist(imsi)) {
            LogUtil.d("addVirtualImsiToDB : imsi exist");
            return true;
        }
        boolean res = false;
        DbManager db = XutilDBEnv.getDb();
        VirtualImsi vsi = new VirtualImsi();
        vsi.setImsi(imsi);

        try {
            res = db.saveBindingId(vsi);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Deletes every matching row, not just the first, so duplicates are all removed. Returns true
     * if at least one row was deleted; a null imsi never matches, because equalsIgnoreCase(null)
     * is false.
     */
    public static final boolean removeVirtualImsiFromDB(String imsi) {
        boolean res = false;
        try {
            DbManager db = XutilDBEnv.getDb();
            List<VirtualImsi> fvsi = db.selector(VirtualImsi.class)
                    .findAll();
            if (fvsi != null && fvsi.size() > 0) {
                for (int i = fvsi.size() - 1; i >= 0; i--) {
                    if (fvsi.get(i).getImsi().equalsIgnoreCase(imsi)) {
                        // It's virtual sim
                        db.delete(fvsi.get(i));
                        res = true;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns true on the first row whose IMSI equals the argument ignoring case. An empty table
     * or a database error returns false.
     */
    public static boolean checkIfImsiExist(String imsi) {
        DbManager db;
        try {
            db = XutilDBEnv.getDb();
            List<VirtualImsi> fvsi = db.selector(VirtualImsi.class)
                    .findAll();
            if (fvsi != null && fvsi.size() > 0) {
                for (int i = fvsi.size() - 1; i >= 0; i--) {
                    if (fvsi.get(i).getImsi().equalsIgnoreCase(imsi)) {
                        // It's virtual sim
                        return true;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isSlotVirtualSim(Context context , int slot) {
        // Accepts slots 0, 1 and 2. For example, slot 3 or -1 logs a warning and returns false
        // before any SIM or database access.
        if (slot < 0 || slot > 2) {
            LogUtil.w("isSlotVirtualSim fail slot is " + slot);
            return false;
        }

        // A slot that is not ready is never reported as virtual, even if its IMSI is in the table.
        if (!SimCardUtils.isSlotReady(context , slot)) {
            LogUtil.w("isSlotVirtualSim fail sim card not ready");
            return false;
        }
        String imsi = null;
        // Sem devices read the IMSI through SemMultiSimManager, all others through
        // SdlMultiSimManager. The same switch appears in every slot lookup below.
        if (PlatformUtils.isSemDevice()) {
            imsi = SemMultiSimManager.getInstance(context).getSubscriberId(slot);
        } else {
            imsi = SdlMultiSimManager.getInstance(context).getSubscriberId(slot);
        }

        if (null == imsi) {
            LogUtil.w("isSlotVirtualSim fail slot imsi is null");
            return false;
        }

        DbManager db;
        boolean res = false;
        try {
            db = XutilDBEnv.getDb();
            List<VirtualImsi> fvsi = db.selector(VirtualImsi.class)
                    .findAll();
            if (fvsi != null && fvsi.size() > 0) {
                for (int i = fvsi.size() - 1; i >= 0; i--) {
                    if (fvsi.get(i).getImsi().equalsIgnoreCase(imsi)) {
                        // It's virtual sim
                        LogUtil.d("isSlotVirtualSim current virtual slot is " + slot +
                                "current virtual imsi is " + imsi);
                        res = true;
                        // Stops at the first match; later duplicate rows do not change the result.
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogUtil.d("slot" + slot + "is SlotVirtualSim :" + res);
        return res;
    }

    /**
     * Makes the same decision as isSlotVirtualSim, but matches against the rows of the given
     * cursor instead of the database. The cursor must have an "imsi" column. It is left on the
     * matching row, or after the last row when nothing matches.
     */
    public static boolean isSlotVirtualSimByCursor(Context context, int slot , Cursor cusror) {
        if (null == cusror || cusror.getCount() <= 0) {
            LogUtil.w("isSlotVirtualSimByCursor fail slot is " + slot);
            return false;
        }
        if (slot < 0 || slot > 2) {
            LogUtil.w("isSlotVirtualSimByCursor fail slot is " + slot);
            return false;
        }

        if (!SimCardUtils.isSlotReady(context , slot)) {
            LogUtil.w("isSlotVirtualSimByCursor fail sim card not ready");
            return false;
        }
        String imsi = null;
        if (PlatformUtils.isSemDevice()) {
            imsi = SemMultiSimManager.getInstance(context).getSubscriberId(slot);
        } else {
            imsi = SdlMultiSimManager.getInstance(context).getSubscriberId(slot);
        }
        if (null == imsi) {
            LogUtil.w("isSlotVirtualSimByCursor fail slot imsi is null");
            return false;
        }
        boolean res = false;
        // Rewinds first, so each call scans every row wherever an earlier call left the cursor.
        // getCurrentVirtualSlotByCursor depends on this when it checks slot 1 after slot 0.
        cusror.moveToFirst();
        while (!cusror.isAfterLast()) {
            // Calling equalsIgnoreCase on the slot IMSI means a null cell simply fails to match.
            if (imsi.equalsIgnoreCase(cusror.getString(cusror.getColumnIndex("imsi")))) {
                // It's virtual sim
                res = true;
                LogUtil.d("isSlotVirtualSimByCursor : get virtual imsi is " + imsi
                        + " slot is " + slot);
                break;
            }
            cusror.moveToNext();
        }

        return res;
    }


    /**
     * Returns 0, 1 or -1, and slot 0 wins when both slots qualify. For example, if the adapter's
     * active IMSI equals slot 1's subscriber ID but not slot 0's, it returns 1 without querying
     * the database.
     */
    public static final int getCurrentVirtualSlot(Context context) {
        int res = -1;
        String imsiSoftsimAdapter = null;
        Application app = XutilDBEnv.app  ;
        // If no app is set, or it is not a MainApplication, the adapter IMSI stays null and only
        // the database fallback can find a slot.
        if (app != null && app instanceof MainApplication) {
            MainApplication mainApp = (MainApplication)app ;
            imsiSoftsimAdapter = mainApp.getSoftsimAdapter().getCurrentAcitiveIMSI() ;
        }
        LogUtil.d("getCurrentVirtualSlot : softsimAdapter's get current imsi is "
                + imsiSoftsimAdapter);

        String imsi0 = null ;
        String imsi1 = null ;
        if (PlatformUtils.isSemDevice()) {
            imsi0 = SemMultiSimManager.getInstance(context).getSubscriberId(0);
        } else {
            imsi0 = SdlMultiSimManager.getInstance(context).getSubscriberId(0);
        }
        LogUtil.d("getCurrentVirtualSlot : get real slot 0's  current imsi is " + imsi0);
        // This match is exact and case-sensitive, unlike the database lookups, which ignore case.
        if (imsiSoftsimAdapter != null && imsi0 != null &&
                imsi0.equals(imsiSoftsimAdapter)) {
            return 0;
        }
        if (PlatformUtils.isSemDevice()) {
            imsi1 = SemMultiSimManager.getInstance(context).getSubscriberId(1);
        } else {
            imsi1 = SdlMultiSimManager.getInstance(context).getSubscriberId(1);
        }
        LogUtil.d("getCurrentVirtualSlot : get real slot 1's  current imsi is " + imsi1);
        if (imsiSoftsimAdapter != null && imsi1 != null &&
                imsi1.equals(imsiSoftsimAdapter)) {
            return 1;
        }

        // The fallback checks only slots 0 and 1, although isSlotVirtualSim also accepts slot 2.
        if (isSlotVirtualSim(context, 0)) {
            res = 0;
        } else if (isSlotVirtualSim(context, 1)) {
            res = 1;
        } else {
            res = -1 ;
        }
        return res;
    }

    /**
     * A null cursor gives -1. Otherwise slot 0 and then slot 1 are checked against the same
     * cursor, and the first match wins.
     */
    public static final int getCurrentVirtualSlotByCursor(Context context , Cursor cusror) {
        int res = -1;

        if (null == cusror ) {
            res = -1;
        } else {
            if (isSlotVirtualSimByCursor(context, 0 , cusror)) {
                res = 0;
            } else if (isSlotVirtualSimByCursor(context, 1 , cusror)) {
                res = 1;
            } else {
                res = -1 ;
            }
        }
        return res;
    }
}
