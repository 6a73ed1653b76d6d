package app.magnifier;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import androidx.camera.lifecycle.LifecycleCamera;

import b.e.b.f2;
import b.e.b.i2;
import b.e.b.k3.a1;
import b.e.b.k3.f1;
import b.e.b.k3.n1;
import b.e.b.k3.w0;
import b.e.b.x2;
import b.e.b.z2;

import com.fendeto.magnifier.magnilite.cameraActivity;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs once the camera provider future completes. It builds the preview and a second use case,
 * binds them, focuses the centre, then installs the touch and zoom listeners.
 */
public final class CameraBindRunnable implements Runnable {

    public final cameraActivity activity;

    public final c.c.c.a.a.a_2<b.e.c.c_2> future;

    public CameraBindRunnable(final cameraActivity activity,
                              final c.c.c.a.a.a_2<b.e.c.c_2> futureResult) {
        this.activity = activity;
        this.future = futureResult;
    }

    @Override
    public final void run() {
        cameraActivity activity = this.activity;
        Future future = this.future;
        Objects.requireNonNull(activity);
        try {
            activity.cameraProvider = (b.e.c.c_2) future.get();
            z2.b_2 previewBuilder = new z2.b_2(n1.B());
            activity.preview = previewBuilder.c();
            n1 optionsBundle = n1.B();
            i2.e_2 useCaseBuilder = new i2.e_2(optionsBundle);
            optionsBundle.D(a1.t, w0.c_2.OPTIONAL, 1);
            useCaseBuilder.a.D(f1.b_4, w0.c_2.OPTIONAL, 0);
            useCaseBuilder.a.D(a1.u, w0.c_2.OPTIONAL, activity.rotation);
            activity.useCase = useCaseBuilder.c();
            z2.d_2 surfaceProvider = activity.previewView.getSurfaceProvider();
            // Connecting the surface provider makes frames appear in previewView.
            activity.preview.w(surfaceProvider);
        } catch (ExecutionException | InterruptedException e) {
            // If the provider cannot be obtained, nothing is bound and no listeners are installed.
            return;
        }
        try {
            activity.cameraProvider.b();
            // An exception during binding or focusing shows a "Failed" toast, and the zoom
            // listeners below are still installed.
            activity.cameraC = ((LifecycleCamera) (activity.camera = activity.cameraProvider.a(activity, activity.cameraSelector, activity.preview,
                    activity.useCase))).e();
            activity.cameraInfo = activity.camera.b();
            float width = (float) activity.previewView.getWidth();
            float height = (float) activity.previewView.getHeight();
            // The centre over the size is always 0.5, giving (0.5, 0.5) for any non-zero size. A
            // zero-size view gives NaN.
            float x = (float) activity.previewView.getWidth() / 2.0F;
            float y = (float) activity.previewView.getHeight() / 2.0F;
            // Initial focus on the centre of the preview
            PointF normalizedPoint = new PointF(x / width, y / height);
            x2 meteringPoint = new x2(normalizedPoint.x, normalizedPoint.y, 0.15f, null);
            try {
                f2.a_2 actionBuilder;
                actionBuilder = (new f2.a_2(meteringPoint, 1));
                // The initial focus lasts 1 second, compared with 5 seconds for taps.
                actionBuilder.a(1, TimeUnit.SECONDS);
                f2 focusAction = new f2(actionBuilder);
                // A failed initial focus is ignored, so touch focus is still attached.
                activity.cameraC.j(focusAction);
            } catch (Exception exception) {
            }
            // Touch focus is attached only after cameraC is set, because the listener uses it.
            activity.previewView.setOnTouchListener(new TouchFocusListener(activity));
        } catch (Exception exception) {
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }

        ZoomScaleListener gestureListener = new ZoomScaleListener(activity);
        // GestureDetectors
        activity.scaleGestureDetector = new ScaleGestureDetector(activity.getBaseContext(),
                gestureListener);

        activity.magnifying.setOnSeekBarChangeListener(new ZoomSeekBarListener(activity));
    }
}
