/*
 * Empty interface in the system package; it declares no methods.
 */
package com.samsung.android.globalroaming.libinterface.system;

public interface IIActivityManager {
}
