/*
 * Shows the loaded interstitial before proceedAfterAd runs, or runs it at once when no ad is
 * loaded. With an ad, proceeding and reloading happen in InterstitialAdCallback after dismissal.
 */
package app.magnifier;

import android.util.Log;
import android.view.View;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdClickListener implements View.OnClickListener {

    public final cameraActivity activity;

    public InterstitialAdClickListener(cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InterstitialAd mInterstitialAd = activity.mInterstitialAd;
        if (mInterstitialAd != null) {
            // The callback is set before show so that the dismissal is caught.
            mInterstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(activity));
            activity.mInterstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            activity.proceedAfterAd();
            activity.loadInterstitialAd();
        }
    }
}
