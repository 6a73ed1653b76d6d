package app.magnifier;

import b.e.b.g2;

import com.fendeto.magnifier.magnilite.cameraActivity;

import java.util.concurrent.Future;

/**
 * Runs once a tap-to-focus action completes, and schedules the activity's focus runnable 3 seconds
 * later.
 */
public final class FocusResetRunnable implements Runnable {

    public final cameraActivity activity;

    public final c.c.c.a.a.a_2<g2> future;

    public FocusResetRunnable(final cameraActivity activity,
                              final c.c.c.a.a.a_2<g2> futureResult) {
        this.activity = activity;
        this.future = futureResult;
    }

    @Override
    public final void run() {
        final cameraActivity activity = this.activity;
        Future future = this.future;
        // This is scheduled before reading the result, so the delay starts even when the action
        // failed and get() throws.
        activity.handler.postDelayed(activity.focusRunnable, 3000L);
        try {
            // Errors from the focus result are ignored, and nothing is retried.
            g2 actionResult = ((g2) future.get());
            if (actionResult.a)
            {
                //Focus was successful
            }
        } catch (Exception e) {

        }
    }
}
