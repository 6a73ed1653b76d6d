/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

import android.util.Rational;

/** A point of the preview, from 0 to 1 on each axis, and the size of the area around it. */
public class MeteringPoint {
    public final float x;
    public final float y;
    public final float size;

    /**
     * surfaceAspectRatio is not kept, unlike in CameraX.
     */
    public MeteringPoint(float x, float y, float size, Rational surfaceAspectRatio) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
