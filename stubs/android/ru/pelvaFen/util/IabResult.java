/*
 * Stand-in for Google Play billing (in-app billing v3 helper): the result of a billing call.
 */
package ru.pelvaFen.util;

public class IabResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == OK;
    }

    public String getMessage() {
        return mMessage;
    }
}
