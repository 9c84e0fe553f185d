package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * Carries only the inherited result code and message.
 */
public class RetriveAllCountries extends ResponseStruct {
}
