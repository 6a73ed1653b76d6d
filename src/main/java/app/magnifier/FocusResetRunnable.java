/*
 * Runs when a tap-to-focus action finishes, as the listener on its result future. It schedules the
 * activity's focusRunnable on the activity handler 3 seconds later, which TouchFocusListener
 * cancels on the next touch-down; the focus result is then read, with any failure ignored.
 */
package app.magnifier;

import androidx.camera.core.FocusMeteringResult;

import com.google.common.util.concurrent.ListenableFuture;

import com.fendeto.magnifier.magnilite.cameraActivity;

public final class FocusResetRunnable implements Runnable {

    public final cameraActivity activity;

    public final ListenableFuture<FocusMeteringResult> future;

    public FocusResetRunnable(final cameraActivity activity,
                              final ListenableFuture<FocusMeteringResult> futureResult) {
        this.activity = activity;
        this.future = futureResult;
    }

    @Override
    public final void run() {
        activity.handler.postDelayed(activity.focusRunnable, 3000L);
        try {
            FocusMeteringResult actionResult = future.get();
            if (actionResult.isFocusSuccessful())
            {
                //Focus was successful
            }
        } catch (Exception e) {

        }
    }
}
