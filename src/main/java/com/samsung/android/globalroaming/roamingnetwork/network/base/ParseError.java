package com.samsung.android.globalroaming.roamingnetwork.network.base;

/**
 * The server answered, but its body could not be read as the expected result.
 */
@SuppressWarnings("serial")
public class ParseError extends NetworkError {
    public ParseError(Throwable cause) { super(cause); }
}
