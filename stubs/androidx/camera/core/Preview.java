/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** Shows the camera's picture on the surface its provider gives. */
public final class Preview extends UseCase {
    /** Takes the opened camera and shows its preview. */
    public interface SurfaceProvider {
        /**
         * Unlike CameraX, whose provider gets a SurfaceRequest, this one is handed the opened
         * platform camera itself.
         */
        void onSurfaceRequested(android.hardware.Camera camera);
    }

    private SurfaceProvider surfaceProvider;
    private android.hardware.Camera camera;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (camera != null && surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(camera);
        }
    }

    @Override
    public void attach(android.hardware.Camera camera) {
        this.camera = camera;
        setSurfaceProvider(surfaceProvider);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
