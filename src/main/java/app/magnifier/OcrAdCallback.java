package app.magnifier;

import android.content.Intent;
import android.util.Log;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.fendeto.magnifier.ocrscanner.OcrCamActivity;

public class OcrAdCallback extends c.c.b.a.a.j {

    public final cameraActivity activity;

    public OcrAdCallback(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        Log.d("TAG", "The ad was dismissed.");
        activity.startActivity(new Intent(activity, OcrCamActivity.class));
        activity.loadInterstitialAd();
    }

    @Override
    public void c() {
        // Cleared once shown, so the same ad is not shown again.
        activity.mInterstitialAd = null;
        Log.d("TAG", "The ad was shown.");
    }
}
