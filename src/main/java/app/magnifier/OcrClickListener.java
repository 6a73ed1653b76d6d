/*
 * Opens the OCR camera screen, putting the loaded interstitial in front of it when there is one.
 * With an ad, OcrAdCallback starts the screen after dismissal; without one, the screen starts now
 * and an ad is requested, so the OCR screen opens on both paths.
 */
package app.magnifier;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.fendeto.magnifier.ocrscanner.OcrCamActivity;

public final class OcrClickListener implements View.OnClickListener {

    public final cameraActivity activity;

    public OcrClickListener(cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InterstitialAd mInterstitialAd = activity.mInterstitialAd;
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new OcrAdCallback(activity));
            activity.mInterstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            activity.startActivity(new Intent(activity, OcrCamActivity.class));
            activity.loadInterstitialAd();
        }
    }
}
