package app.mirror.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

import java.io.File;

public class OpenLastImageListener implements View.OnClickListener
{

	public final Mirror mirror;

	public OpenLastImageListener(Mirror mirror)
	{
		this.mirror = mirror;
	}

	public void onClick(View v)
	{
		mirror.findViewById(R.id.helpImage).setVisibility(View.GONE);
		String imagePath = mirror.prefs.getString("last_image", "");
		// An absent or empty preference gives a short toast and returns. In that case
		// internalPause is not set and no activity starts.
		if (imagePath.equals(""))
		{
			Toast.makeText(mirror.activity, "No Image", Toast.LENGTH_SHORT).show();
			return;
		}
		mirror.internalPause = true;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
		mirror.startActivity(i);
	}

}
