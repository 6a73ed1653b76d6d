/*
 * Reacts to the interstitial shown from InterstitialAdClickListener: when the ad closes, the
 * pending action runs and another ad is requested. Clearing mInterstitialAd once the ad is shown
 * sends the next click down the not-ready path until a new ad is stored.
 */
package app.magnifier;

import android.util.Log;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAdCallback extends FullScreenContentCallback {

    public final cameraActivity activity;

    public InterstitialAdCallback(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        activity.proceedAfterAd();
        activity.loadInterstitialAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        activity.mInterstitialAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
