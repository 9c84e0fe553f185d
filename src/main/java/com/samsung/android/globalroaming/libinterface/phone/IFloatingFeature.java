/*
 * Empty marker interface in the phone package; it declares no methods.
 */
package com.samsung.android.globalroaming.libinterface.phone;

public interface IFloatingFeature {
}
