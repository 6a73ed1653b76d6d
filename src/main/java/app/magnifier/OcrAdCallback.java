/*
 * Same flow as InterstitialAdCallback, but the action after the ad closes is starting
 * OcrCamActivity, followed by a request for the next ad. Nulling mInterstitialAd on show means a
 * later click opens the OCR screen directly until another ad is stored.
 */
package app.magnifier;

import android.content.Intent;
import android.util.Log;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.fendeto.magnifier.ocrscanner.OcrCamActivity;

public class OcrAdCallback extends FullScreenContentCallback {

    public final cameraActivity activity;

    public OcrAdCallback(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        activity.startActivity(new Intent(activity, OcrCamActivity.class));
        activity.loadInterstitialAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        activity.mInterstitialAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
