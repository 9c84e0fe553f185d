package com.samsung.android.globalroaming.roamingnetwork.Json.stream;

import java.io.Reader;

/**
 * Reads a JSON stream token by token; named by JsonReaderInternalAccess.
 */
public class JsonReader extends com.google.gson.stream.JsonReader {
    public JsonReader(Reader in) {
        super(in);
    }
}
