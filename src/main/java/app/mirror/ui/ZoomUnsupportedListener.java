/*
 * Click handler that hides the help overlay and shows a long toast that zoom is not supported. It
 * leaves the camera untouched.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.Toast;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class ZoomUnsupportedListener implements View.OnClickListener
{

	public final Mirror mirror;

	public ZoomUnsupportedListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		Toast.makeText(mirror.activity, "Zoom is not supported by this camera", Toast.LENGTH_LONG).show();
	}

}
