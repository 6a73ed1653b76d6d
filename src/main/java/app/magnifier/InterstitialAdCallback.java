package app.magnifier;

import android.util.Log;

import com.fendeto.magnifier.magnilite.cameraActivity;

public class InterstitialAdCallback extends c.c.b.a.a.j {

    public final cameraActivity activity;

    public InterstitialAdCallback(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        Log.d("TAG", "The ad was dismissed.");
        activity.proceedAfterAd();
        activity.loadInterstitialAd();
    }

    @Override
    public void c() {
        // Cleared once shown, so later clicks take the no-ad path until a new ad loads.
        activity.mInterstitialAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
