/*
 * Sets up the camera once the provider future completes, storing everything in the activity's
 * public fields. It builds a preview and a 16:9, maximum-quality image capture at the activity's
 * rotation, links the preview to previewView, rebinds both to the activity lifecycle, keeps the
 * camera control and info, focuses the centre, and only then attaches tap-to-focus. A missing
 * provider shows a toast and stops; a failed bind shows a toast but still installs the pinch and
 * seek bar zoom listeners.
 */
package app.magnifier;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import com.fendeto.magnifier.magnilite.cameraActivity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class CameraBindRunnable implements Runnable {

    public final cameraActivity activity;

    public final ListenableFuture<ProcessCameraProvider> future;

    public CameraBindRunnable(final cameraActivity activity,
                              final ListenableFuture<ProcessCameraProvider> futureResult) {
        this.activity = activity;
        this.future = futureResult;
    }

    @Override
    public final void run() {
        try {
            activity.cameraProvider = future.get();
            Preview.Builder previewBuilder = new Preview.Builder();
            activity.preview = previewBuilder.build();
            ImageCapture.Builder useCaseBuilder = new ImageCapture.Builder();
            useCaseBuilder.setTargetAspectRatio(AspectRatio.RATIO_16_9);
            useCaseBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
            useCaseBuilder.setTargetRotation(activity.rotation);
            activity.useCase = useCaseBuilder.build();
            Preview.SurfaceProvider surfaceProvider = activity.previewView.getSurfaceProvider();
            activity.preview.setSurfaceProvider(surfaceProvider);
        } catch (ExecutionException | InterruptedException e) {
            // If the provider cannot be obtained, nothing is bound, no listeners are installed and
            // a "Failed" toast shows.
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Clears any earlier bindings so these use cases can be bound afresh on a repeated
            // run.
            activity.cameraProvider.unbindAll();
            activity.camera = activity.cameraProvider.bindToLifecycle(activity, activity.cameraSelector, activity.preview,
                    activity.useCase);
            activity.cameraControl = activity.camera.getCameraControl();
            activity.cameraInfo = activity.camera.getCameraInfo();
            float width = activity.previewView.getWidth();
            float height = activity.previewView.getHeight();
            // Half the size divided by the size, so the point is always (0.5, 0.5) for a laid-out
            // view, for example 540 / 1080.
            float x = activity.previewView.getWidth() / 2.0F;
            float y = activity.previewView.getHeight() / 2.0F;
            // Initial focus on the centre of the preview
            PointF normalizedPoint = new PointF(x / width, y / height);
            MeteringPoint meteringPoint = new MeteringPoint(normalizedPoint.x, normalizedPoint.y, 0.15f, null);
            try {
                FocusMeteringAction.Builder actionBuilder = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF);
                // The centre lock is released after 1 second, shorter than the 5 seconds used for
                // taps.
                actionBuilder.setAutoCancelDuration(1, TimeUnit.SECONDS);
                FocusMeteringAction focusAction = actionBuilder.build();
                activity.cameraControl.startFocusAndMetering(focusAction);
            } catch (Exception exception) {
            }
            // Touch focus is attached only after cameraControl is set, because the listener uses it.
            activity.previewView.setOnTouchListener(new TouchFocusListener(activity));
        } catch (Exception exception) {
            // Reached when binding fails; execution continues to the zoom listeners below.
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }

        ZoomScaleListener gestureListener = new ZoomScaleListener(activity);
        // GestureDetectors
        activity.scaleGestureDetector = new ScaleGestureDetector(activity.getBaseContext(),
                gestureListener);

        // Seek bar changes drive linear zoom through the cameraControl set above.
        activity.magnifying.setOnSeekBarChangeListener(new ZoomSeekBarListener(activity));
    }
}
