package com.samsung.android.globalroaming.roamingnetwork.Json.exception;

/**
 * Thrown when JSON text does not match the expected structure.
 */
@SuppressWarnings("serial")
public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
