/*
 * Click handler that hides the help overlay and shows a long toast saying effects are not
 * available. It leaves the camera untouched.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.Toast;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class EffectUnsupportedListener implements View.OnClickListener
{

	public final Mirror mirror;

	public EffectUnsupportedListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		Toast.makeText(mirror.activity, "Effects are not available for your device", Toast.LENGTH_LONG).show();
	}

}
