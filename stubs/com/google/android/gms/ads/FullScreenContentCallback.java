/*
 * Stand-in for the ads SDK (an ad service is not rebuilt here): the members this app calls.
 * Loading always answers that no ad is available; only a test's own call hands an ad.
 */
package com.google.android.gms.ads;

/** Told when a full-screen ad is shown and when the user closes it. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
