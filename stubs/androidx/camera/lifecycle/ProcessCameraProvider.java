/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

/** Opens the selected camera for a lifecycle and closes it when the lifecycle ends. */
public final class ProcessCameraProvider {
    private LifecycleCamera bound;

    /**
     * A new provider on each call, unlike CameraX's single one per process.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(new ProcessCameraProvider());
        return future;
    }

    public void unbindAll() {
        if (bound != null) {
            bound.release();
            bound = null;
        }
    }

    /**
     * Opens the camera at once and closes it only on ON_DESTROY; CameraX runs the camera only
     * while the lifecycle is started.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        final LifecycleCamera camera =
                new LifecycleCamera(android.hardware.Camera.open(selector.select()), useCases);
        bound = camera;
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && bound == camera) {
                    unbindAll();
                }
            }
        });
        return camera;
    }
}
