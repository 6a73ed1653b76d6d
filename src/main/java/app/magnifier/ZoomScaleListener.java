package app.magnifier;

import android.view.ScaleGestureDetector;

import androidx.lifecycle.LiveData;

import androidx.camera.core.ZoomState;

import com.fendeto.magnifier.magnilite.cameraActivity;

public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

    public final cameraActivity activity;

    public ZoomScaleListener(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LiveData<ZoomState> zoomState = activity.cameraInfo.getZoomState();

        float currentZoomRatio;
        try {
            // For example, ratio 2.0 with a pinch factor of 1.1 requests 2.2. A null zoom state
            // falls back to 0, which requests ratio 0.
            currentZoomRatio = zoomState.getValue().getZoomRatio();
        } catch (NullPointerException exception) {
            currentZoomRatio = 0f;
        }

        float delta = detector.getScaleFactor();
        activity.cameraControl.setZoomRatio(currentZoomRatio * delta);
        // The linear zoom 0–1 of the new zoom state becomes seek bar progress 0–100, for example
        // 0.35 gives 35. With no zoom state the seek bar stays as it is.
        ZoomState state = zoomState.getValue();
        if (state != null)
            activity.magnifying.setProgress((int) (state.getLinearZoom() * 100));
        return true;
    }
}
