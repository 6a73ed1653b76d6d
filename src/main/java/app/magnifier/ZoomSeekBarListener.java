/*
 * Maps seek bar progress to linear zoom by dividing by 100, so 35 gives 0.35 when the bar's
 * maximum is 100. It also fires on setProgress calls such as ZoomScaleListener's, since fromUser
 * is not checked.
 */
package app.magnifier;

import android.widget.SeekBar;

import com.fendeto.magnifier.magnilite.cameraActivity;

public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener{

    public final cameraActivity activity;

    public ZoomSeekBarListener(final cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.cameraControl.setLinearZoom(progress / 100.0F);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Required methods, not used.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Required methods, not used.
    }
}
