/*
 * Click handler that hides the help overlay, advances to the next entry of mirror.colorEffects and
 * applies that entry to the camera's parameters.
 */
package app.mirror.ui;

import android.hardware.Camera;
import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class EffectCycleListener implements View.OnClickListener
{

	public final Mirror mirror;

	public EffectCycleListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		try
		{
			// With three effects the index goes 0, 1, 2, 0. With an empty list it becomes 0 and
			// get throws. That exception is swallowed, as is any camera failure, and the index
			// keeps its new value.
			mirror.pendingState++;
			if (mirror.pendingState > mirror.colorEffects.size() - 1)
				mirror.pendingState = 0;
			Camera.Parameters params = mirror.camera.getParameters();
			params.setColorEffect(mirror.colorEffects.get(mirror.pendingState));
			mirror.camera.setParameters(params);
		}
		catch (Exception e)
		{
		}
	}

}
