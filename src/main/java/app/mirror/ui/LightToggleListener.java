/*
 * Click handler for the light button: it shows the controls, hides the help overlay and toggles
 * the lightFrame view.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.ImageView;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class LightToggleListener implements View.OnClickListener
{

	public final Mirror mirror;

	public LightToggleListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	@Override
	public void onClick(View v)
	{
		Mirror.showControls(mirror);
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		// From GONE the frame becomes VISIBLE while the preview runs and INVISIBLE otherwise;
		// FreezeToggleListener later turns the INVISIBLE case VISIBLE on unfreeze. From VISIBLE or
		// INVISIBLE it becomes GONE.
		mirror.findViewById(R.id.lightFrame).setVisibility(mirror.findViewById(R.id.lightFrame).getVisibility() == View.GONE ? mirror.previewRunning ? View.VISIBLE : View.INVISIBLE : View.GONE);
		((ImageView)mirror.findViewById(R.id.lightImage)).setImageResource(R.drawable.light);
	}

}
