/*
 * Click handler that flips the framesGrid view between VISIBLE and GONE, then invalidates the
 * stored button so it redraws.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.ImageButton;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class FramesToggleListener implements View.OnClickListener
{

	public final Mirror mirror;
	public final ImageButton button;

	public FramesToggleListener(Mirror mirror, ImageButton button)
	{
		this.mirror = mirror;
		this.button = button;
	}

	@Override
	public void onClick(View v)
	{
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden and becomes VISIBLE.
		mirror.findViewById(R.id.framesGrid).setVisibility(mirror.findViewById(R.id.framesGrid).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		button.invalidate();
	}

}
