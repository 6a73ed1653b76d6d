/*
 * Click handler whose only effect is setting mirror.internalPause to true.
 */
package app.mirror.ui;

import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;

public class ShutterListener implements View.OnClickListener
{

	public final Mirror mirror;

	public ShutterListener(Mirror mirror)
	{
		this.mirror = mirror;

	}

	public void onClick(View v)
	{
		mirror.internalPause = true;
	}

}
