package com.samsung.android.globalroaming.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Base for tasks that report a result code through a Handler. doTask() returns -1 unless
 * overridden.
 */
public class ExecutableAsyncTask  {

	Handler mHandler ;
	public int doTask(){
		return -1;
	}
	/**
	 * get handler to dispatch result message to other component.
	 * */
	public final Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * set handler to dispatch result message to other component.
	 * */
	public final void setHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * broadcast result message by using handler to other component.
	 * @param result the result of operation.
	 * */
	public final void dispatchResult(int result){
		// With no handler set, the result is dropped. The result becomes the message's what code.
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(result);
			msg.sendToTarget();
		}
	}
	
	AlertDialog.Builder getNormalBuilder(){
		return null;
	};
	AlertDialog.Builder getSuccessBuilder(){
		return null;
	};
	AlertDialog.Builder getFailBuilder(){
		return null;
	};
}
