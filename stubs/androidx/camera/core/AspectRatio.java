/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** The aspect ratios a use case can target. */
public final class AspectRatio {
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
