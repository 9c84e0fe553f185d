package com.samsung.android.globalroaming.executor;

import android.app.Activity;

import com.samsung.android.sdk.bixby.BixbyApi;

/**
 * Implemented by the per-screen handlers IAActivityFactory returns. The activity passed to
 * getActvityStateListener can be null when IAContactManager is called with null.
 */
public interface IAActivityInterface {
    /**
     * Bixby need to register this callback from Activity via
     * BixbyApi.setInterimStateListener() So Activity has to provide its proper
     * callback instance via this function.
     *
     * @return the callback instance
     */
    BixbyApi.InterimStateListener getActvityStateListener(Activity activity);

    /**
     * This api will be called when sending response to Executor framework.
     *
     * @param results ResponseResults object which contains the information
     *                decided from conversations with users which are carried out.
     */
    void sendResponse(BixbyApi.ResponseResults results);

}
