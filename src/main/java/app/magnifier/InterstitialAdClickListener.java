package app.magnifier;

import android.util.Log;
import android.view.View;

import com.fendeto.magnifier.magnilite.cameraActivity;

/**
 * Shows the interstitial ad before continuing. With no ad loaded, it continues at once and starts
 * loading the next one.
 */
public final class InterstitialAdClickListener implements View.OnClickListener {

    public final cameraActivity activity;

    public InterstitialAdClickListener(cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        c.c.b.a.a.x.a_2 mInterstitialAd = activity.mInterstitialAd;
        if (mInterstitialAd != null) {
            // The callback continues after dismissal, so proceedAfterAd runs on both paths.
            mInterstitialAd.b(new InterstitialAdCallback(activity));
            activity.mInterstitialAd.d(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            activity.proceedAfterAd();
            activity.loadInterstitialAd();
        }
    }
}
