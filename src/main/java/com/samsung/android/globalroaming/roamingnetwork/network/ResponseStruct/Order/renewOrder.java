/*
 * Declares a response type that adds no fields or methods to ResponseStruct.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class renewOrder extends ResponseStruct {
}
