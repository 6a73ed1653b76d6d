/*
 * Stand-in for the ads SDK (an ad service is not rebuilt here): the members this app calls.
 * Loading always answers that no ad is available; only a test's own call hands an ad.
 */
package com.google.android.gms.ads;

/** Why no ad was loaded. */
public final class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
