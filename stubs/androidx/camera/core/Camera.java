/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** A bound camera: its controls and its state. */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
