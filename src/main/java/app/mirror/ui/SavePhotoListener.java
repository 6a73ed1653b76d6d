/*
 * Click handler that forwards every tap to savePhoto on the mirror it was built with; the clicked
 * view is not used.
 */
package app.mirror.ui;

import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;

public class SavePhotoListener implements View.OnClickListener
{

	public final Mirror mirror;

	public SavePhotoListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View view)
	{
		// Only saving happens here. The preview itself is not restarted.
		mirror.savePhoto();
	}

}
