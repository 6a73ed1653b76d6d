/*
 * When run, it starts its stored AnimationSet on controlsLayout, just as the fade-in runnable
 * does, so the visible effect depends only on the animation passed in.
 */
package app.mirror.ui;

import android.view.animation.AnimationSet;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class ControlsFadeOutRunnable implements Runnable
{

	public final Mirror mirror;
	public final AnimationSet animation;

	public ControlsFadeOutRunnable(Mirror mirror, AnimationSet anim)
	{
		this.mirror = mirror;
		this.animation = anim;
	}

	
	@Override
	public void run()
	{
		mirror.findViewById(R.id.controlsLayout).startAnimation(animation);
	}

}
