/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** Something bound to a camera. */
public abstract class UseCase {
    /** Called when the use case is bound to an opened camera. */
    public void attach(android.hardware.Camera camera) {
    }
}
