/*
 * Shows one indeterminate progress dialog per instance and runs an ExecutableAsyncTask on a thread
 * of its own. dialogProgressPopup creates and shows the dialog, whose listeners clear mPopupShown
 * on dismiss and set mUpdateCanceled on cancel, and dialogProgressDismiss closes it. doAsyncTask
 * gives the task its Handler and then starts a WorkThread, which calls doTask and passes the int
 * it returns to dispatchResult.
 */
package com.samsung.android.globalroaming.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.samsung.android.globalroaming.R;

public class AsyncUtils {
    public static final int RESULT_NORMAL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = -1;

    /**
     * True from the moment a dialog is created until its dismiss listener runs; while it is true,
     * further dialogProgressPopup calls do nothing.
     */
    private boolean mPopupShown = false;
    private boolean mUpdateCanceled = false;
    private ProgressDialog mProgressDialog = null;

    public void dialogProgressPopup(Context context) {
        if (!mPopupShown) {
            mPopupShown = true;
            // Each new dialog starts uncanceled, and the flag turns true only if this dialog is
            // canceled, for example by the back key, since touches outside are disabled below.
            mUpdateCanceled = false;
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getResources().getString(
                    R.string.settings_in_progress_ing));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mPopupShown = false;
                        }
                    });
            mProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mUpdateCanceled = true;
                        }
                    });
            LogUtil.d("dialogProgressPopup current thread is " + Thread.currentThread().getId());
            mProgressDialog.show();
        }
    }

    public void dialogProgressDismiss(Context context) {
        if (mProgressDialog != null) {
            // Dismissing fires the dismiss listener, which clears mPopupShown so that the next
            // popup call can show a new dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void doAsyncTask(ExecutableAsyncTask task, Handler handler) {
        if ((task == null) || (handler == null)) {
            LogUtil.w("doAsyncTask check param fail");
            return;
        }
        // The handler is set before start, so it is in place when the worker thread reaches
        // dispatchResult.
        task.setHandler(handler);
        WorkThread mWorkThread = new WorkThread(task);
        mWorkThread.start();
    }

    public static void dialogPopup(AlertDialog.Builder dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class WorkThread extends Thread {
        private ExecutableAsyncTask task = null;

        WorkThread(ExecutableAsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // When the thread is started through doAsyncTask, both calls run on the new thread,
            // not on the caller's thread.
            int result = task.doTask();
            task.dispatchResult(result);
        }
    }
}
