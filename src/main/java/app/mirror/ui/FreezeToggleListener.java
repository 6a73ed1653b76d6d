/*
 * Click handler for the freeze button. It shows the controls, then either requests a capture from
 * the running preview or resumes a stopped one. Finally it redraws the button and related controls
 * from the shared mirror flags.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class FreezeToggleListener implements View.OnClickListener
{

	public final Mirror mirror;

	public FreezeToggleListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{

		Mirror.showControls(mirror);

		try
		{
			// Freezing stops nothing here. It sets captureRequested and installs previewView as
			// the preview callback, leaving previewRunning true.
			if (mirror.previewRunning)
			{
				mirror.captureRequested = true;
				mirror.camera.setPreviewCallback(mirror.previewView);
			}
			else
			{
				mirror.shouldShowAds("onunfreeze");
				mirror.resumePreview();
				// Restores a light frame that LightToggleListener left INVISIBLE because it was
				// switched on while the preview was stopped.
				if (mirror.findViewById(R.id.lightFrame).getVisibility() == View.INVISIBLE)
					mirror.findViewById(R.id.lightFrame).setVisibility(View.VISIBLE);
				mirror.previewRunning = true;
			}
		}
		catch (Exception e)
		{
			// Any exception, from the camera or from view lookups, ends in this toast, but the UI
			// refresh below still runs.
			Toast.makeText(mirror.activity, "Error. Please report.", Toast.LENGTH_LONG).show();
		}

		((ImageView) v).setImageResource((mirror.previewRunning && !mirror.captureRequested) ? R.drawable.freez : R.drawable.unfreez);
		// The controls treat the preview as live only when previewRunning is true and no capture
		// is pending. The exposure bar's expression is the same test in De Morgan form.
		mirror.findViewById(R.id.rotateImage).setVisibility((mirror.previewRunning && !mirror.captureRequested) ? View.VISIBLE : View.GONE);
		mirror.findViewById(R.id.cameraImage).setVisibility((!mirror.previewRunning || mirror.captureRequested) ? View.VISIBLE : View.GONE);
		mirror.findViewById(R.id.lightImage).setVisibility((mirror.previewRunning && !mirror.captureRequested) ? View.VISIBLE : View.INVISIBLE);
		mirror.findViewById(R.id.zoomSeekBar).setEnabled((mirror.previewRunning && !mirror.captureRequested));
		mirror.findViewById(R.id.exposureSeekBar).setEnabled(!(!mirror.previewRunning || mirror.captureRequested));
	}

}
