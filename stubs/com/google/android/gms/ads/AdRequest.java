/*
 * Stand-in for the ads SDK (an ad service is not rebuilt here): the members this app calls.
 * Loading always answers that no ad is available; only a test's own call hands an ad.
 */
package com.google.android.gms.ads;

/** A request for an ad. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
