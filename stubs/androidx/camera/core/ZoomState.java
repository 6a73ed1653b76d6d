/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** The camera's zoom, as a ratio (1 is none) and linearly from 0 to 1. */
public class ZoomState {
    private final float zoomRatio;
    private final float linearZoom;

    public ZoomState(android.hardware.Camera.Parameters parameters) {
        boolean zoom = parameters.isZoomSupported() && parameters.getMaxZoom() > 0;
        this.zoomRatio = zoom ? parameters.getZoomRatios().get(parameters.getZoom()) / 100f : 1f;
        this.linearZoom = zoom ? parameters.getZoom() / (float) parameters.getMaxZoom() : 0f;
    }

    public ZoomState(float zoomRatio, float linearZoom) {
        this.zoomRatio = zoomRatio;
        this.linearZoom = linearZoom;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getLinearZoom() {
        return linearZoom;
    }
}
