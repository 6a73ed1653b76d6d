/*
 * Stand-in for the ads SDK (an ad service is not rebuilt here): the members this app calls.
 * Loading always answers that no ad is available; only a test's own call hands an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner place; with no ad to fill it, it stays empty. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is requested; the view is only emptied.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
    }
}
