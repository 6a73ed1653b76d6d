/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

/** Chooses a camera by the way it faces. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA =
            new CameraSelector(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);

    private final int facing;

    private CameraSelector(int facing) {
        this.facing = facing;
    }

    /** The id of the first camera facing this way. */
    public int select() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int id = 0; id < android.hardware.Camera.getNumberOfCameras(); id++) {
            android.hardware.Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IllegalArgumentException("No available camera can be found");
    }
}
