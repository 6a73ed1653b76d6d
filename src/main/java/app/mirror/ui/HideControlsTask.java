/*
 * Scheduled on a Timer, this task passes its stored mirror to the static Mirror.hideControls each
 * time it fires; one instance serves one mirror.
 */
package app.mirror.ui;

import com.fendeto.magnifier.mirror.Mirror;

import java.util.TimerTask;

public class HideControlsTask extends TimerTask
{

	public final Mirror mirror;

	public HideControlsTask(Mirror mirror)
	{
		this.mirror = mirror;
	}

	/**
	 * A TimerTask runs on the Timer's background thread, not the UI thread.
	 */
	public void run()
	{
		Mirror.hideControls(mirror);
	}

}
