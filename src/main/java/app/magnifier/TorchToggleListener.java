/*
 * Flips the torchOn flag and passes it to the camera's torch; activity.camera must already be
 * bound, as CameraBindRunnable does.
 */
package app.magnifier;

import android.view.View;

import com.fendeto.magnifier.magnilite.cameraActivity;

public final class TorchToggleListener implements View.OnClickListener {

    public final cameraActivity activity;

    public TorchToggleListener(cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.torchOn = !activity.torchOn;
        activity.camera.getCameraControl().enableTorch(activity.torchOn);
    }
}
