package app.mirror.ui;

import android.view.View;

import com.fendeto.magnifier.mirror.Mirror;

public class ResetPreviewListener implements View.OnClickListener
{

	public final Mirror mirror;

	public ResetPreviewListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View view)
	{
		// Only saving happens here. The preview itself is not restarted.
		mirror.savePhoto();
	}

}
