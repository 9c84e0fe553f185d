package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * Carries only the inherited result code and message.
 */
public class getTerms extends ResponseStruct {
}
