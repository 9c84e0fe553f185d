package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * Carries only the inherited result code and message.
 */
public class getImsiProfile extends ResponseStruct {
}
