package com.samsung.android.globalroaming.roamingnetwork.Json.stream;

import java.io.IOException;

/**
 * Do not subclass or reuse instances of this class. It exists so other Json packages can use members
 * of JsonReader that are not public, but should be hidden for external callers. Because the public
 * API has restricted inheritance it is not possible to make this class final.
 */
public abstract class JsonReaderInternalAccess {

    /**
     * A plain static field that stays null until assigned; callers must set it before any use.
     */
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
    
   }
