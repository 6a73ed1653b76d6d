/*
 * Click handler that toggles the helpImage overlay between VISIBLE and GONE. It calls bringToFront
 * so that, when shown, the overlay draws above its siblings.
 */
package app.mirror.ui;

import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class HelpToggleListener implements View.OnClickListener
{

	public final Mirror mirror;

	public HelpToggleListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	@Override
	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(mirror.findViewById(R.id.helpImage).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		mirror.findViewById(R.id.helpImage).bringToFront();
	}

}
