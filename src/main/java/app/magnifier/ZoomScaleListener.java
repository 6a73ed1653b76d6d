package app.magnifier;

import android.view.ScaleGestureDetector;

import androidx.lifecycle.LiveData;

import b.e.b.j3;

import com.fendeto.magnifier.magnilite.cameraActivity;

public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

    public final cameraActivity activity;

    public ZoomScaleListener(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LiveData<j3> zoomState = activity.cameraInfo.h();

        float currentZoomRatio;
        try {
            // For example, ratio 2.0 with a pinch factor of 1.1 requests 2.2. A null zoom state
            // falls back to 0, which requests ratio 0.
            currentZoomRatio = zoomState.d().a();
        } catch (NullPointerException exception) {
            currentZoomRatio = 0f;
        }

        float progress = zoomState.d().b();

        float delta = detector.getScaleFactor();
        activity.cameraC.g(currentZoomRatio * delta);
        // The linear zoom 0–1 becomes seek bar progress 0–100, for example 0.35 gives 35.
        activity.magnifying.setProgress((int) (progress * 100));
        return true;
    }
}
