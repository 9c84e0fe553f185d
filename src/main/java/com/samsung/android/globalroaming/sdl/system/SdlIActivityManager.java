/*
 * Empty implementation of IIActivityManager; it adds no fields or methods.
 */
package com.samsung.android.globalroaming.sdl.system;

import com.samsung.android.globalroaming.libinterface.system.IIActivityManager;

public class SdlIActivityManager implements IIActivityManager {

}
