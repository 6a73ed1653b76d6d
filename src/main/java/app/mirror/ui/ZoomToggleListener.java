/*
 * Click handler that hides the help overlay and toggles the zoom seek bar between VISIBLE and
 * INVISIBLE. INVISIBLE lets the bar keep its layout space while hidden.
 */
package app.mirror.ui;

import android.view.View;
import android.widget.SeekBar;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class ZoomToggleListener implements View.OnClickListener
{

	public final Mirror mirror;

	public ZoomToggleListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		SeekBar seekBar = mirror.findViewById(R.id.zoomSeekBar);
		seekBar.setVisibility(seekBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		// Leaves the clicked view in the pressed state.
		v.setPressed(true);
	}

}
