/*
 * Plays whatever AnimationSet it was built with on the controlsLayout view when run. Because it is
 * a Runnable, it can be posted for delayed execution.
 */
package app.mirror.ui;

import android.view.animation.AnimationSet;

import com.fendeto.magnifier.mirror.Mirror;
import com.magnify.lab.R;

public class ControlsFadeInRunnable implements Runnable
{

	public final Mirror mirror;
	public final AnimationSet animation;

	public ControlsFadeInRunnable(Mirror mirror, AnimationSet anim)
	{
		this.mirror = mirror;
		this.animation = anim;
	}

	public void run()
	{
		mirror.findViewById(R.id.controlsLayout).startAnimation(animation);
	}

}
