package com.samsung.android.globalroaming.sem.system;

import com.samsung.android.globalroaming.libinterface.system.IIActivityManager;

/**
 * Empty IIActivityManager implementation for the SEM platform.
 */
public class SemIActivityManager implements IIActivityManager { }
