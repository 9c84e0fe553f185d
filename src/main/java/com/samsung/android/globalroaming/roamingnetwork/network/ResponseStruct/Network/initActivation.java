/*
 * Adds no fields, so a parsed response carries only the inherited result code and message.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class initActivation extends ResponseStruct {
}
