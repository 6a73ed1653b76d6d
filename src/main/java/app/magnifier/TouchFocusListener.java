/*
 * Tap-to-focus on the preview. Touch-down cancels the pending focusRunnable; touch-up starts
 * autofocus at the touched point and, when that finishes, FocusResetRunnable schedules
 * focusRunnable again. Needs cameraControl, which CameraBindRunnable sets before attaching this
 * listener.
 */
package app.magnifier;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;

import com.google.common.util.concurrent.ListenableFuture;

import com.fendeto.magnifier.magnilite.cameraActivity;

import java.util.concurrent.TimeUnit;

public final class TouchFocusListener implements View.OnTouchListener {

    public final cameraActivity activity;

    public TouchFocusListener(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP to this
        // listener.
        boolean consumed = true;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            activity.handler.removeCallbacks(activity.focusRunnable);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float width = activity.previewView.getWidth();
            float height = activity.previewView.getHeight();
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Metering point at the touched position, normalized to the preview size
            PointF normalizedPoint = new PointF(x / width, y / height);
            // Example: a touch at (540, 960) on a 1080 by 1920 preview gives the point (0.5, 0.5).
            MeteringPoint meteringPoint = new MeteringPoint(normalizedPoint.x, normalizedPoint.y, 0.15f, null);
            FocusMeteringAction.Builder actionBuilder = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF);
            // The focus lock is released after 5 seconds unless it is cancelled sooner.
            actionBuilder.setAutoCancelDuration(5, TimeUnit.SECONDS);
            FocusMeteringAction focusAction = actionBuilder.build();
            final ListenableFuture<FocusMeteringResult> future = activity.cameraControl.startFocusAndMetering(focusAction);
            future.addListener(new FocusResetRunnable(activity, future), activity.executor);
        } else {
            // Moves and all other actions are left unconsumed.
            consumed = false;
        }

        return consumed;
    }
}
