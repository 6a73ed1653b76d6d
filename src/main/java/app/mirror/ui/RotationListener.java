/*
 * Click handler that steps the stored rotation index and restarts the preview at the matching
 * angle.
 */
package app.mirror.ui;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;

public class RotationListener implements View.OnClickListener
{

	public final Mirror mirror;

	public RotationListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		try
		{
			Mirror.showControls(mirror);
			// The preference holds an index 0..3 as a string, with "1" as the default. It cycles
			// 1, 2, 3, 0, and the index times 90 gives degrees, so 3 gives 270. A non-numeric
			// value throws, is caught and only logged.
			int currentRotation = Integer.valueOf(mirror.prefs.getString("rotation", "1"));
			currentRotation++;
			if (currentRotation > 3)
				currentRotation = 0;
			SharedPreferences.Editor ed = mirror.prefs.edit();
			ed.putString("rotation", String.valueOf(currentRotation));
			// commit writes synchronously, so the new index is stored before the preview restarts.
			ed.commit();

			mirror.previewView.restartPreview(currentRotation * 90, true);
		} catch (Exception e)
		{
			Log.v("Mirror", "Rotation failed.");
		}
	}

}
