/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util;

public class PhoneParameterGen {
}
