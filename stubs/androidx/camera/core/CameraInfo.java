/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

/** What a bound camera reports. */
public class CameraInfo {
    private final LiveData<ZoomState> zoomState;

    public CameraInfo(LiveData<ZoomState> zoomState) {
        this.zoomState = zoomState;
    }

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }
}
