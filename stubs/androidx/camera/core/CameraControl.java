/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;

/** Torch, zoom and focus of one opened camera. Call it on the main thread. */
public class CameraControl {
    private final android.hardware.Camera camera;
    private final MutableLiveData<ZoomState> zoomState;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cancelFocus = new Runnable() {
        @Override
        public void run() {
            cancelFocusAndMetering();
        }
    };

    public CameraControl(android.hardware.Camera camera, MutableLiveData<ZoomState> zoomState) {
        this.camera = camera;
        this.zoomState = zoomState;
    }

    /**
     * The future is done on return, unlike CameraX's, which completes once the camera has applied
     * the change; zoom and cancel do the same.
     */
    public ListenableFuture<Void> enableTorch(boolean torch) {
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torch ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH
                : android.hardware.Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return done(null);
    }

    /** 0 is no zoom, 1 the camera's maximum: linear between its first and last zoom ratio. */
    public ListenableFuture<Void> setLinearZoom(float linearZoom) {
        // Out-of-range values are clamped here; CameraX fails the future with an
        // IllegalArgumentException.
        return zoom(Math.max(0f, Math.min(1f, linearZoom)), true);
    }

    /** Kept within the camera's first and last zoom ratio. */
    public ListenableFuture<Void> setZoomRatio(float ratio) {
        // Out-of-range ratios are clamped to the camera's range; CameraX fails the future with an
        // IllegalArgumentException.
        return zoom(ratio, false);
    }

    /**
     * Takes the camera's zoom step whose ratio is nearest to the one asked for (a ratio, or a
     * linear zoom); the zoom state reports the ratio asked for, as CameraX's does.
     */
    private ListenableFuture<Void> zoom(float asked, boolean linearAsked) {
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported() && parameters.getMaxZoom() > 0) {
            List<Integer> ratios = parameters.getZoomRatios();
            float first = ratios.get(0) / 100f, last = ratios.get(ratios.size() - 1) / 100f;
            float ratio = linearAsked ? first + asked * (last - first) : Math.max(first, Math.min(last, asked));
            float linear = linearAsked ? asked : last > first ? (ratio - first) / (last - first) : 0f;
            int nearest = 0;
            for (int i = 0; i < ratios.size(); i++) {
                if (Math.abs(ratios.get(i) - ratio * 100) < Math.abs(ratios.get(nearest) - ratio * 100)) {
                    nearest = i;
                }
            }
            parameters.setZoom(nearest);
            camera.setParameters(parameters);
            zoomState.setValue(new ZoomState(ratio, linear));
        }
        return done(null);
    }

    /** Focuses on the action's point; the result tells whether the camera found focus. */
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        final ResolvableFuture<FocusMeteringResult> result = ResolvableFuture.create();
        // The action's flags are not read: only a focus area is set, never a metering area such as
        // CameraX sets for AE and AWB.
        MeteringPoint point = action.point;
        // Camera areas run from -1000 to 1000 across the preview.
        Rect area = new Rect(edge(point.x - point.size / 2), edge(point.y - point.size / 2),
                edge(point.x + point.size / 2), edge(point.y + point.size / 2));
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0 && !area.isEmpty()) {
            parameters.setFocusAreas(Collections.singletonList(new android.hardware.Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, android.hardware.Camera focused) {
                result.set(new FocusMeteringResult(success));
            }
        });
        handler.removeCallbacks(cancelFocus);
        if (action.autoCancelMillis > 0) {
            handler.postDelayed(cancelFocus, action.autoCancelMillis);
        }
        return result;
    }

    /** Back to the camera's automatic focus. */
    public ListenableFuture<Void> cancelFocusAndMetering() {
        handler.removeCallbacks(cancelFocus);
        camera.cancelAutoFocus();
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(null);
        camera.setParameters(parameters);
        return done(null);
    }

    public void release() {
        handler.removeCallbacks(cancelFocus);
    }

    private static int edge(float normalized) {
        return Math.max(-1000, Math.min(1000, Math.round(normalized * 2000 - 1000)));
    }

    private static <T> ListenableFuture<T> done(T value) {
        ResolvableFuture<T> future = ResolvableFuture.create();
        future.set(value);
        return future;
    }
}
