/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.lifecycle;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.MutableLiveData;

/** An opened platform camera with its use cases attached. */
public final class LifecycleCamera implements Camera {
    public final android.hardware.Camera camera;
    private final CameraControl cameraControl;
    private final CameraInfo cameraInfo;

    LifecycleCamera(android.hardware.Camera camera, UseCase... useCases) {
        this.camera = camera;
        MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(camera.getParameters()));
        this.cameraControl = new CameraControl(camera, zoomState);
        this.cameraInfo = new CameraInfo(zoomState);
        for (UseCase useCase : useCases) {
            useCase.attach(camera);
        }
    }

    @Override
    public CameraControl getCameraControl() {
        return cameraControl;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    void release() {
        cameraControl.release();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }
}
