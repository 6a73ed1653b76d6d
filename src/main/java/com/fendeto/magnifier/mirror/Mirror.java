/*
 * Shows a live camera preview as a mirror, with hardware or software zoom, exposure compensation,
 * freezing a frame and saving it as a JPEG. Settings and counters live in the default
 * SharedPreferences. onResume builds a new PreviewSurface, opens the camera and wires every
 * control. onPause and onBackPressed release the camera again. The preview's frame callback
 * mirrors, rotates and crops frames into softwareZoomImage, and on a capture request it keeps a
 * copy in frozenFrame, which savePhoto writes out. The internalPause flag marks pauses the
 * activity caused itself; it is cleared in onResume and makes onStop skip the running-task check
 * that can open a store page for a featured app.
 */
package com.fendeto.magnifier.mirror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import app.mirror.ui.ControlsFadeInRunnable;
import app.mirror.ui.ControlsFadeOutRunnable;
import app.mirror.ui.EffectCycleListener;
import app.mirror.ui.EffectUnsupportedListener;
import app.mirror.ui.FramesToggleListener;
import app.mirror.ui.FreezeToggleListener;
import app.mirror.ui.HelpToggleListener;
import app.mirror.ui.HideControlsTask;
import app.mirror.ui.LightToggleListener;
import app.mirror.ui.OpenLastImageListener;
import app.mirror.ui.PreviewSurface;
import app.mirror.ui.RotationListener;
import app.mirror.ui.SavePhotoListener;
import app.mirror.ui.ShutterListener;
import app.mirror.ui.ZoomToggleListener;
import app.mirror.ui.ZoomUnsupportedListener;
import app.versioncheck.ResultListener;
import app.versioncheck.VersionChecker;
import app.versioncheck.VersionFetchTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.magnify.lab.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Mirror extends Activity {

	public static final int defaultFlag=0;
	public Camera camera;
	/**
	 * Angle in degrees currently applied to the control buttons: 0, -90, -180 or 90. It is used as
	 * the start angle of the next rotation animation.
	 */
	public int orientationAngle;
	public PreviewSurface previewView;
	public int cameraCount;
	public SharedPreferences prefs;
	public Activity activity; 
	public Editor prefsEditor;
	/**
	 * Stays -1 unless onResume switched the system brightness from automatic to manual. In that
	 * case it holds the automatic mode value so onPause can restore it.
	 */
	public int savedBrightnessMode = -1;
	/**
	 * Index passed to Camera.open. It defaults to the last front-facing camera found, and the
	 * "camera_in_use" preference overrides it.
	 */
	public int cameraId = 0;
	public int pendingState = 0;
	public List<String> colorEffects = null;
	/**
	 * Lets showControls and hideControls animate only when the visible state actually changes.
	 */
	public boolean controlsVisible = true;
	public int exposureLevel = 0;
	/**
	 * Last zoom applied, either a hardware zoom index or a software step from 0 to 8. It is
	 * persisted as "zoom_level".
	 */
	public int zoomLevel = 30;
	/**
	 * Replaced on every showControls call so only the newest five-second countdown can hide the
	 * controls. onPause and onBackPressed cancel it.
	 */
	public Timer hideTimer = null;
	public OrientationEventListener myOrientationEventListener;
	public ArrayList<String> featuredApps = new ArrayList<String>();
	/**
	 * Consumed by the next processed frame in the frame callback, which then freezes the preview
	 * on that frame.
	 */
	public boolean captureRequested = false;
	/**
	 * Latest processed frame shown in softwareZoomImage. It is recycled when the next processed
	 * frame replaces it.
	 */
	public Bitmap currentFrame = null;
	public boolean previewRunning=true;
	/**
	 * Zero means no software zoom. Each step enlarges the view by half the frame size, so the crop
	 * divisor is 1 + softwareZoom/2.
	 */
	public float softwareZoom=0;
	public boolean internalPause=false;
	/**
	 * Independent copy of the frame taken at capture time. savePhoto compresses this bitmap.
	 */
	public Bitmap frozenFrame = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Full screen and keep-screen-on, so the preview is never dimmed or covered by the status
		// bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.main_mirror);

		//=======AdMobs======
		AdView adView = this.findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		
		// prefs must be set before prepareUi and the background loader run, because both paths
		// read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		activity = this;

		prepareUi();

		
		
		// The featured-app list is fetched off the UI thread because loadFeaturedApps performs
		// network I/O through fetchText.
		new Thread(new FeaturedAppsLoader()).start();
		VersionChecker versionChecker = new VersionChecker();
		versionChecker.listener = new VersionCheckCallback();
		// The version check starts 3000 ms after creation. Its callback writes attributes into
		// prefs and may set internalPause.
		new Timer().schedule(new VersionFetchTask(versionChecker,this), 3000);
	}

	/**
	 * Receives version-check results. String attributes are persisted as preferences, and a YES
	 * choice sets internalPause so the following onStop skips the store check.
	 */
	public class VersionCheckCallback implements ResultListener
		{
			public void applySetting(String attribute, String value)
			{
				Log.v("MIRROR5", "attribute="+attribute+" value="+value);
				Editor ed = prefs.edit();
				ed.putString(attribute, value);
				ed.commit();
			}

			public void onChoice(ResultListener.Choice c)
			{
				if(c==ResultListener.Choice.YES)
				{
					internalPause=true;
				}
			}
		}
	

	/**
	 * Also fires for programmatic setProgress calls. Each change re-shows the controls and applies
	 * the zoom through setZoom.
	 */
	public class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{	
			showControls(Mirror.this);
			setZoom(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}
	
	public class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		@SuppressLint("WrongConstant") @Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{	
			// Any exposure change dismisses the help overlay.
			findViewById(R.id.helpImage).setVisibility(View.GONE);
			showControls(Mirror.this);
			// The bar runs from 0 to max+|min|, so subtracting |min| turns progress back into a
			// compensation value. For example, with min -2 and max 2 the bar spans 0..4, and
			// progress 1 gives -1.
			setExposure(progress-Math.abs(camera.getParameters().getMinExposureCompensation()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	public class ControlsClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			showControls(Mirror.this);

		}

	}

	/**
	 * Each interaction restarts the five-second hide countdown. The fade-in runs only when the
	 * controls are hidden.
	 */
	public static void showControls(final Mirror mirror)
	{
		// Cancelling the previous timer keeps an older countdown from hiding controls the user
		// just touched.
		if (mirror.hideTimer != null)
			mirror.hideTimer.cancel();
		mirror.hideTimer = new Timer();
		mirror.hideTimer.schedule(new HideControlsTask(mirror), 5000);
		
		if (!mirror.controlsVisible)
		{
			mirror.controlsVisible = true;
			AlphaAnimation al = new AlphaAnimation(0, 1);
			al.setInterpolator(new DecelerateInterpolator());
			al.setStartOffset(0);
			al.setDuration(300);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(al);
			set.setFillAfter(true);
			View layout = mirror.findViewById(R.id.controlsLayout);
			// Posting to the layout runs the animation on its UI thread, whichever thread called
			// this method.
			layout.post(new ControlsFadeInRunnable(mirror,set));
		}
	}

	/**
	 * Called from timer threads via HideControlsTask and the TimerTask in onResume. It fades the
	 * controls out over one second, but only when they are visible.
	 */
	public static void hideControls(final Mirror mirror)
	{
		if (mirror.controlsVisible)
		{
			mirror.controlsVisible = false;
			AlphaAnimation al = new AlphaAnimation(1, 0);
			al.setInterpolator(new AccelerateInterpolator());
			al.setStartOffset(0);
			al.setDuration(1000);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(al);
			set.setFillAfter(true);
			
			View layout = mirror.findViewById(R.id.controlsLayout);
			// hideControls runs on a Timer thread, so the animation is posted to the view's UI
			// queue.
			layout.post(new ControlsFadeOutRunnable(mirror,set));
		}
	}

	/**
	 * Every child of buttonsLayout is cast to ImageButton, so that layout must hold only
	 * ImageButtons. Each button turns about its own centre, and fill-after keeps the final angle
	 * once the animation ends.
	 */
	public static void rotateButtons(Mirror mirror, float fromDegrees, float toDegrees)
	{
		LinearLayout layout = (LinearLayout)mirror.findViewById(R.id.buttonsLayout);
		for (int idx = 0; idx < layout.getChildCount(); ++idx)
		{
			ImageButton b = (ImageButton)layout.getChildAt(idx);

			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new DecelerateInterpolator());
			set.setFillAfter(true);
			set.setFillEnabled(true);

			final RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);
			
			set.addAnimation(rotateAnimation);
			b.startAnimation(set);
		}
		
	}

	/**
	 * Produces a newline-separated list of package names. When a fetched list differs from the
	 * cached one, it resets promote_counter3 so store prompts start counting again. When offline,
	 * on an exception or on an empty response, it falls back to the cached text. Blank lines are
	 * dropped.
	 */
	public void loadFeaturedApps()
	{
		Log.v("MIRROR","initFeaturedApps");
		String result="";
		
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

			if (isConnected)
			{
			    result=fetchText("http://apps.example/mirror_apps.txt");
				Log.v("MIRROR","1 appsData="+result);
				if(!result.equals(""))
				{
					Editor ed=prefs.edit();
					// The cached raw text is compared with the new download to decide whether the
					// promotion counter restarts.
					String oldData=prefs.getString("featured_apps_raw_data", "com.example.mirror");

					if(!result.equals(oldData))ed.putInt("promote_counter3", 0);
					ed.putString("featured_apps_raw_data", result);
					ed.commit();
				}		
			}
			else
			{
				result = prefs.getString("featured_apps_raw_data", "com.example.mirror");
				Log.v("MIRROR","2 appsData="+result);
			}
		}
		catch (Exception e)
		{
			result = prefs.getString("featured_apps_raw_data", "com.example.mirror");
			Log.v("MIRROR","3 appsData="+result);
			e.printStackTrace();
		}
		
		// fetchText returns an empty string when a fetch fails without throwing here, so this
		// check also falls back to the cache.
		if(result.equals(""))
		{
			result = prefs.getString("featured_apps_raw_data", "com.example.mirror");
			Log.v("MIRROR","4 appsData="+result);
		}
		
		// The list is rebuilt from scratch each time, so repeated loads never duplicate entries.
		featuredApps.clear();
		
		// fetchText ends every line with "\n", so split leaves no trailing element; blank lines in
		// the middle are skipped below.
		String[] lines = result.split("\\n");
		for (int i = 0; i < lines.length; i++)
		{
			if(!lines[i].equals(""))
			featuredApps.add(lines[i]);
		}
	}

	public class FeaturedAppsLoader implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				loadFeaturedApps();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	


	/**
	 * Writes frozenFrame as a quality-100 JPEG into the app's external files directory. The file
	 * name is built from local date and time plus milliseconds.
	 */
	public final void savePhoto() 
	{
		String folder=getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
		final File f=new File(folder);
		// The mkdir result is ignored; the directory normally already exists.
		f.mkdir();
		
		final Calendar calendar = Calendar.getInstance();
		// The millisecond part keeps two saves within the same second from getting the same name.
		final int milliseconds=(int)(System.currentTimeMillis()%1000);
		// One is added to the month because Calendar.MONTH counts from 0.
		String fn=String.format("picture_%d_%d_%d_%d_%d_%d_%d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND),milliseconds);
		fn=folder+"/"+fn+".jpg";

		boolean success=false;
		try
		{
			File pictureFile=new File(fn);

			try (FileOutputStream fos = new FileOutputStream(pictureFile))
			{
				// If nothing has been captured, frozenFrame is null; the exception is swallowed
				// and the failure toast is shown.
				frozenFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			success=true;
		}
		catch (Exception error)
		{
		}

		Toast.makeText(
				Mirror.this,
				(success) ? (getString(R.string.picture_saved) + fn)
						: getString(R.string.picture_failed), Toast.LENGTH_SHORT)
				.show();
		
		if(success)
		{
			// The media-scan broadcast makes the new file visible to gallery apps, and its path is
			// stored under "last_image".
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.parse("file://"+fn);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			prefs.edit().putString("last_image", fn).commit();
		}
		
	}


	public final void prepareUi()
	{
	}
	
	/**
	 * Fallbacks for the string preferences read by shouldShowAds: "onexit" is enabled, the no-ads
	 * count is 5, the interval is 3, and any other key yields "0". With that fallback,
	 * shouldShowAds("onstart") is false unless the preference is set.
	 */
	public final String defaultPref(String key)
	{
		if(key.equals("onexit"))
			return "true";
		else if(key.contains("_noads_counter"))
			return "5";
		else if(key.contains("_ads_interval"))
			return "3";
		else return "0";
	}
	
	/**
	 * Applies the value through Camera.Parameters, then persists it. If this throws, for example
	 * when camera is null, a toast is shown and exposureLevel is left unchanged.
	 */
	@SuppressLint("WrongConstant") public final void setExposure(int exposure)
	{
		try
		{
			Camera.Parameters params = camera.getParameters();
			
			params.setExposureCompensation(exposure);
	
			camera.setParameters(params);
	
			
			exposureLevel = exposure;
	
			Editor ed = prefs.edit();
			ed.putInt("exposure_level", exposureLevel);
			ed.commit();
		}
		catch (Exception e)
		{
			Toast.makeText(activity, "Error. Please report.", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Uses hardware zoom when the camera supports it, ignoring failures from that call. Otherwise
	 * it stores the step in softwareZoom and shows the overlay image only when the step is
	 * nonzero; the frame callback then draws zoomed frames into it.
	 */
	@SuppressLint("WrongConstant") public final void setZoom(int zoom)
	{
		try
		{
			Camera.Parameters params = camera.getParameters();
	
			if (camera.getParameters().isZoomSupported())
			{
				try
				{
					params.setZoom(zoom);
					camera.setParameters(params);
				}
				catch (Exception e)
				{
					
				}
			}
			else
			{
				// When software zoom switches on from zero, the old image is cleared so a stale
				// frame is not shown before the next one arrives.
				if(softwareZoom==0)
				((ImageView)findViewById(R.id.softwareZoomImage)).setImageDrawable(null);
				softwareZoom=zoom;
				findViewById(R.id.softwareZoomImage).setVisibility((softwareZoom==0)?View.INVISIBLE:View.VISIBLE);
			}
	
			// The level is saved in both the hardware and the software path. An exception earlier,
			// such as a null camera, skips saving and shows a toast.
			zoomLevel = zoom;
	
			Editor ed = prefs.edit();
			ed.putInt("zoom_level", zoomLevel);
			ed.commit();
	
		}
		catch (Exception e)
		{
			Toast.makeText(activity, "Error. Please report.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Counts calls only while the feature preference is "true". It returns true once the count
	 * reaches the no-ads threshold, then every interval calls after that. With the defaults 5 and
	 * 3, counts 5 and 8 return true while 6 and 7 do not. The interval must be nonzero.
	 */
	public final boolean shouldShowAds(String prefName)
	{
		if (!prefs.getString(prefName,defaultPref(prefName)).equals("true")) return false;
		
		int counter = prefs.getInt(prefName+"_counter",0);
		counter++;
		
		Editor ed = prefs.edit();
		ed.putInt(prefName+"_counter",counter);
		ed.commit();
		
		int noads = Integer.parseInt(prefs.getString(prefName+"_noads_counter", defaultPref(prefName+"_noads_counter")));
		int interval = Integer.parseInt(prefs.getString(prefName+"_ads_interval", defaultPref(prefName+"_ads_interval")));
		return (counter>=noads && !((counter-noads)%interval>0));
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		// A stored flag that suppresses the store-page launch below.
		boolean cross_promotion_disabled=prefs.getBoolean("stop_cross_promotion", false);
		Log.v("MIRROR", "cross promotion disabled="+cross_promotion_disabled);
		// Pauses the app caused itself, such as opening settings, the rating page or pressing
		// back, skip the whole check.
		if (!internalPause)
		{
			// Detect whether the Play Store is among the running tasks
			boolean marketIsInForeground = false;
			try
			{
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

				// Looks through up to 100 running tasks for one whose base activity belongs to the
				// store package.
				List<ActivityManager.RunningTaskInfo> taskList = activityManager
						.getRunningTasks(100);
				int stackCount = taskList.size();
				for (int i = 0; i < stackCount; i++)
				{
					if ("com.android.vending"
							.equals(taskList.get(i).baseActivity.getPackageName()))
					{
						marketIsInForeground = true;
						break;
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
						
			if (marketIsInForeground&&!cross_promotion_disabled)
			{
				int counter = prefs.getInt("promote_counter3", 0);
				counter++;
				Editor ed = prefs.edit();
				ed.putInt("promote_counter3", counter);
				ed.commit();
				
				Log.e("MIRROR", "promote_counter3="+counter);
				
				
				// Prompts happen while the counter is 1 through 10. After that the method only
				// stops, until loadFeaturedApps sees a changed list and resets the counter.
				if(counter>10)
				{
					super.onStop();
					return;
				}

				Log.v("MIRROR", "mFeaturedAppsPackages.size()=" + featuredApps.size());
				// Opens the store page of the first listed package that is not installed. The loop
				// breaks after the first launch that succeeds, so at most one page opens.
				for (int i = 0; i < featuredApps.size(); i++)
				{
					boolean installed = true;
					try
					{
						getPackageManager()
								.getApplicationInfo(featuredApps.get(i), 0);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						installed = false;
					}
					Log.v("MIRROR", featuredApps.get(i) + "=" + installed);
					if(!installed)
					{
						try
						{
							startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ Uri.encode(featuredApps.get(i)))));
							break;
						}
						catch (Exception e)
						{
						}
					}
				}
			}

		}

		super.onStop();
	}

	@Override
	public void onPause()
	{
		// hideTimer was created in onResume, which always runs before onPause.
		hideTimer.cancel();
		
	    if (camera != null) {
	    
	    	// The surface is detached from the camera before release so it stops using the camera.
	    	previewView.setCamera(null);
	    	
	    	camera.setPreviewCallback(null);
	        camera.release();
	        camera = null;
	    }
	    ((RelativeLayout)findViewById(R.id.mainLayout)).removeView(previewView);
	
	    Window window = getWindow();
	    WindowManager.LayoutParams layoutParams = window.getAttributes();
	    // -1 hands window brightness back to the system setting after onResume forced it to full.
	    layoutParams.screenBrightness=-1;
	    window.setAttributes(layoutParams);
	    // The automatic brightness that onResume switched to manual comes back.
	    try
	    {
	    	// System brightness goes back to automatic only when onResume was the one that
	    	// switched it to manual.
	    	if (savedBrightnessMode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
	    		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    // The orientation sensor is turned off while paused; onResume creates and enables a new
	    // listener.
	    myOrientationEventListener.disable();
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		Log.e("MIRROR", "pausingInternally = false;");
		// Being visible again ends any pause the app caused itself.
		internalPause=false;
	
		// Enabled by default: forces full window brightness and, if the system is in automatic
		// mode, switches it to manual and remembers to restore it. Failures, such as a missing
		// settings-write permission, are only logged.
		if(prefs.getBoolean("set_brightness", true))
		{
			try
			{
				savedBrightnessMode = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (savedBrightnessMode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				{
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
				else savedBrightnessMode = -1;
				
				Window window = getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.screenBrightness = 1.0F;
				window.setAttributes(layoutParams);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		
		final ImageView softwareZoomImage=this.findViewById(R.id.softwareZoomImage);
		
	    // A new surface is built on every resume because onPause removed the previous one.
	    previewView=new PreviewSurface(activity);
		
	    previewView.frameListener = new PreviewSurface.FrameListener()
		{
			
			@Override
			@SuppressLint("WrongConstant") public void onFrame(Bitmap b)
			{
				// Frames are processed only for a pending capture or a visible software-zoom
				// overlay; otherwise the surface shows the preview directly.
				if(captureRequested || softwareZoomImage.getVisibility()==View.VISIBLE)
				{
				
					if(currentFrame!=null)
					currentFrame.recycle();
					
					// Maps the "rotation" preference to a rotation angle: "0"→0, "1"→270, "2"→180,
					// "3"→90, anything else→0. An unparseable value keeps 1, which gives 270.
					int rotationSetting=1;
					try
					{
						rotationSetting=Integer.valueOf(prefs.getString("rotation", "1"));
					}
					catch(Exception e){}
					int angle=0;
					switch (rotationSetting)
					{
					case 0:
						angle=0;
						break;
					case 1:
						angle=270;
						break;
					case 3:
						angle=90;
						break;
					case 2:
						angle=180;
						break;
					default:
						angle=0;
					}
					
					// Example: softwareZoom 2 gives a divisor of 2, so a 640x480 frame is cropped
					// to 320x240 starting at (160,120), the centre region.
					float zoomStep=softwareZoom/2.0f;
					float zoomMultiplier=1.0f+zoomStep;
					
					if(b!=null)
					{
						Matrix mtx = new Matrix();
						
						// The frame turns about its centre and is then flipped horizontally with a
						// -1 x-scale. createBitmap applies this matrix to the cropped region with
						// filtering.
						mtx.postRotate(angle,b.getWidth()/2.0f,b.getHeight()/2.0f);
						
						// Mirror the frame horizontally
						mtx.postScale(-1, 1);

						// Crop the centre of the frame for the software zoom
						int mw=(int)(b.getWidth()/zoomMultiplier); 
						int mh=(int)(b.getHeight()/zoomMultiplier);
						
						Bitmap newB=Bitmap.createBitmap(b, (int)((b.getWidth()-mw)/2.0f), (int)((b.getHeight()-mh)/2.0f), mw,mh, mtx, true);
						// The source is recycled only when a different bitmap was returned, so the
						// frame still in use is never freed.
						if(b!=newB)
						{
							b.recycle();
							b=newB;
						}
					}
					
					currentFrame=b;						

					try
					{
						softwareZoomImage.setImageBitmap(currentFrame);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if(captureRequested)
					{
						if(frozenFrame!=null)
						{
							frozenFrame.recycle();
							frozenFrame=null;
						}
						// An independent copy keeps the frozen image alive after currentFrame is
						// recycled by the next frame.
						frozenFrame=Bitmap.createBitmap(currentFrame);
						
						// Stopping the preview freezes the mirror on the captured frame.
						// previewRunning is cleared, and resumePreview restarts the preview later.
						camera.stopPreview();
						if(findViewById(R.id.lightFrame).getVisibility()==View.VISIBLE)
							findViewById(R.id.lightFrame).setVisibility(View.INVISIBLE);
						
						previewRunning=false;
						
						captureRequested=false;
						// Frame callbacks are detached only with hardware zoom; with software zoom
						// the callback stays attached.
						if(camera.getParameters().isZoomSupported())
						{
							camera.setPreviewCallback(null);
						}
					}
				}
			}
		};
		
		((RelativeLayout)findViewById(R.id.mainLayout)).addView(previewView, 0,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// A touch anywhere re-shows the controls. Returning false leaves the event for other
		// handlers.
		findViewById(R.id.mainLayout).setOnTouchListener(new View.OnTouchListener()
		{							
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				showControls(Mirror.this);
				return false;
			}
		});
		
		int displayDegrees=1;
		try
		{
			displayDegrees=Integer.valueOf(prefs.getString("rotation", "1"));
		}
		catch(Exception e){}
		// The rotation preference from 0 to 3 becomes degrees; the default 1 gives 90.
		previewView.displayRotation = displayDegrees*90;
		
		cameraCount = Camera.getNumberOfCameras();
		
		/** Instantiating CameraInfo */
        Camera.CameraInfo camInfo = new Camera.CameraInfo();

        // The loop keeps the last front-facing camera it finds. With none, cameraId keeps its
        // previous value, initially 0.
        boolean noFrontCam=true;
        /** Go over all the available cameras */
        for(int i = 0 ; i < cameraCount; i++){

            /** Get the info camera */
            Camera.getCameraInfo(i, camInfo);

            /** Check if is front facing camera */
            int cameraType = camInfo.facing;
            if(cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) 
            {
            	noFrontCam=false;
            	cameraId = i;
            }
        }   
        
        int no_front_camera_msg_shown = prefs.getInt("no_front_camera_msg_shown", 0);

        // A one-time notice when the only camera is not front-facing. The flag is saved before the
        // dialog is shown.
        if(noFrontCam&&cameraCount==1&&no_front_camera_msg_shown==0)
        {
        	Editor ed = prefs.edit();
			ed.putInt("no_front_camera_msg_shown", 1);
			ed.commit();
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.no_front_cam).setNeutralButton("Close", null);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }

		try
		{
			// A camera chosen by the user under "camera_in_use" overrides the detected one.
			cameraId=Integer.parseInt(prefs.getString("camera_in_use", String.valueOf(cameraId )));
		}
		catch(Exception e){}
		
		try
		{
			// If opening fails, camera stays null; later code checks for null only in some places.
			camera=Camera.open(cameraId);
		}
		catch(Exception e)
		{
			Toast.makeText(activity, "Failed to access camera. Please try again, or reboot your device.",Toast.LENGTH_SHORT).show();
		}

		previewView.setCamera(camera);
		previewView.mirror = this;
		
		// Periodic call: the rating prompt appears at most on every sixth resume.
		showRateDialog(false, true);
		
		boolean hideFramesButton = prefs.getBoolean("hide_frames_btn", false);
		if(hideFramesButton)findViewById(R.id.frameBtn).setVisibility(View.GONE);

		final VerticalSeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
		
		zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener());
		
		// Software zoom offers 8 steps when the camera has no hardware zoom.
		int maxZoom=8;
		
		
		if(camera!=null&&camera.getParameters().isZoomSupported())
		{
			zoomSeekBar.setMax(camera.getParameters().getMaxZoom());
			maxZoom=camera.getParameters().getMaxZoom();
		}
		else
		{
			((ImageView)findViewById(R.id.softwareZoomImage)).setImageDrawable(null);
			findViewById(R.id.softwareZoomImage).setOnClickListener(new ControlsClickListener());
			zoomSeekBar.setMax(8);
		}
		
		zoomLevel=Math.min(maxZoom, zoomLevel);
		
		// Every resume starts unzoomed, whatever level was saved earlier.
		zoomLevel=0;
		
		// setZoom(0) also hides the software overlay and persists level 0.
		setZoom(zoomLevel);	
		zoomSeekBar.setProgress(zoomLevel);
		
		VerticalSeekBar exposureSeekBar = findViewById(R.id.exposureSeekBar);
		// The exposure bar is configured only when both compensation limits are nonzero. The
		// listener is attached after setProgress, so the initial positioning does not fire it.
		if(camera!=null&&camera.getParameters().getMinExposureCompensation()!=0&&camera.getParameters().getMaxExposureCompensation()!=0)
		{
			int max=camera.getParameters().getMaxExposureCompensation();
			max+=Math.abs(camera.getParameters().getMinExposureCompensation());
			exposureSeekBar.setMax(max);
			
			exposureLevel=0;
			setExposure(exposureLevel);
			
			// Progress |min| corresponds to compensation 0, which centres the thumb for symmetric
			// limits.
			exposureSeekBar.setProgress(exposureLevel+Math.abs(camera.getParameters().getMinExposureCompensation()));
			
			exposureSeekBar.setOnSeekBarChangeListener(new ExposureSeekListener());
		}
		
		findViewById(R.id.galleryBtn).setOnClickListener(new OpenLastImageListener(this));
		
	
		// The effects button cycles effects only if the camera reports at least one; a null camera
		// or an empty list selects the unsupported listener.
		boolean effectsSupported=true;
		try
		{
			colorEffects = camera.getParameters().getSupportedColorEffects();
			if (colorEffects == null || colorEffects.size() < 1) effectsSupported=false;
		}
		catch (Exception error)
		{
			effectsSupported=false;
		}
		
        
        ((ImageButton)findViewById(R.id.effectsBtn)).setOnClickListener((effectsSupported)?(new EffectCycleListener(this)):(new EffectUnsupportedListener(this)));
		
        findViewById(R.id.cameraImage).setOnClickListener(new SavePhotoListener(this));
        
        findViewById(R.id.rotateImage).setOnClickListener(new RotationListener(this));
        findViewById(R.id.freezeImage).setOnClickListener(new FreezeToggleListener(this));
        ( (ImageButton)findViewById(R.id.showSliderBtn)).setOnClickListener(((camera!=null)&&(camera.getParameters().getMaxZoom()>0))?(new ZoomToggleListener(this)):(new ZoomUnsupportedListener(this)));
        findViewById(R.id.tabatooBtn).setOnClickListener(new ShutterListener(this));
        findViewById(R.id.lightImage).setOnClickListener(new LightToggleListener(this));
        findViewById(R.id.helpBtn).setOnClickListener(new HelpToggleListener(this));
        ImageButton framesButton = findViewById(R.id.frameBtn);
        framesButton.setOnClickListener(new FramesToggleListener(this,framesButton));
        
      //=========ORIENTATION ROTATION========
        
        
        orientationAngle=0;
        // Orientation bands: [315,360) and [0,45) give 0, [45,135) gives -90, [135,215) gives
        // -180, and [215,315) gives 90. A value of -1 leaves the buttons unchanged, and a rotation
        // runs only when the band changes.
        myOrientationEventListener 
        = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){

            @Override
            public void onOrientationChanged(int orientation) {
                                
                if(orientation>=0&&orientation<45||orientation>=315)
                {
                    if(orientationAngle!=0)
                    {
                        rotateButtons(Mirror.this, orientationAngle, 0);
                        orientationAngle=0;
                    }
                    
                }
                else if(orientation>=45&&orientation<135)
                {
                  if(orientationAngle!=-90)
                    {
                        rotateButtons(Mirror.this, orientationAngle,-90);
                        orientationAngle=-90;
                        
                    }
                    
                }
                else if(orientation>=135&&orientation<215)
                {
                    if(orientationAngle!=-180)
                    {
                        rotateButtons(Mirror.this, orientationAngle, -180);
                        orientationAngle=-180;
                        
                    }
                }
                else if(orientation==-1);
                else
                {
                    if(orientationAngle!=90)
                    {
                        rotateButtons(Mirror.this, orientationAngle,90);
                        orientationAngle=90;
                        
                    }
                }
                    
            }
            
        };
        myOrientationEventListener.enable(); 
        
        
        // The controls hide automatically five seconds after resume unless showControls restarts
        // the countdown.
        hideTimer=new Timer();
		hideTimer.schedule(new TimerTask(){
			@Override
			public void run()
			{
				hideControls(Mirror.this);
			}
		}, 5000);
		
		
		// If no photos folder is set yet, use the app's external files folder
		if (prefs.getString("photos_folder", "").equals(""))
		{
			prefsEditor = prefs.edit();
			prefsEditor.putString("photos_folder", getApplicationContext().getExternalFilesDir(null).toString());
			prefsEditor.commit();
		}
		
		// shouldShowAds is called for its counting side effect as well as its result.
		if(shouldShowAds("onstart"))
		{
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
			  }
			}, 2000);
			
			
		}
		
		
		
	}

	/**
	 * Reads the whole response line by line and ends every line with "\n". Any failure is logged
	 * and whatever was read so far is returned, possibly "". It performs blocking network I/O, so
	 * it is called from a background thread.
	 */
	public static String fetchText(String address) 
	{
	    StringBuffer result=new StringBuffer();
	    
	    try
	    {
		    URL url=new URL(address);
		    
		    try (InputStreamReader reader=new InputStreamReader(url.openStream());
		    	BufferedReader br=new BufferedReader(reader))
		    {
		    	while(true)
		    	{
		    		String line=br.readLine();
		    		if(line==null)break;
		    		result.append(line+"\n");
		    	}
		    }
			
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    return result.toString();
	}



	/**
	 * Restarts the preview that a capture stopped, and resets the freeze button to its normal
	 * icon.
	 */
	public void resumePreview() 
	{
		camera.startPreview();
		
	
		previewRunning=true;
		
		((ImageView)findViewById(R.id.freezeImage)).setImageResource(R.drawable.freez);
		
	}

	/**
	 * Increments rate_counter on every call. A periodic call shows the dialog only when the count
	 * is at least 5 and a multiple of 6 (6, 12, 18 and so on). A non-periodic call shows it
	 * whenever the count is at least 5. The dialog appears only while clickedSendFeedback is 0:
	 * Yes sets it to 1 and opens the store page, Never sets it to -1. The return value is true
	 * only when the dialog is shown.
	 */
	public final boolean showRateDialog(final boolean exitAtTheEnd, boolean periodicDialog)
	{
		
		int counter = prefs.getInt("rate_counter", 0);
		int clickedSendFeedback = prefs.getInt("clickedSendFeedback", 0);

		counter++;
		

		Editor ed = prefs.edit();
		ed.putInt("rate_counter", counter);
		ed.commit();
		
		int RATE_LIMIT = 5;
		int RATE_INTERVAL = 6;

		if (counter < RATE_LIMIT) return false;
		if (periodicDialog && counter % RATE_INTERVAL != 0) return false;

		if (clickedSendFeedback == 0)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage(R.string.please_rate)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id)
								{
									Editor ed = prefs.edit();
									ed.putInt("clickedSendFeedback", 1);
									ed.commit();
									
									// Leaving for the store page is the app's own doing, so onStop
									// skips its store check.
									internalPause=true;
									
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ activity.getPackageName())));
								}
							})
					.setNeutralButton(R.string.not_now,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id)
								{
									// With exitAtTheEnd, the activity closes after the dialog
									// instead of right when back is pressed.
									if (exitAtTheEnd) activity.finish();

								}
							})
					.setNegativeButton(R.string.never,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id)
								{
									Editor ed = prefs.edit();
									ed.putInt("clickedSendFeedback", -1);
									ed.commit();

									
									if (exitAtTheEnd) activity.finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
			return true;
		}
		else return false;
		
	}

	@Override
	public void onBackPressed()
	{
		
		// Releases the camera as onPause does. Setting camera to null makes onPause's null check
		// skip a second release.
		hideTimer.cancel();
		
	    if (camera != null) {
	    	
	    	
	    	previewView.setCamera(null);
	    	
	    	camera.setPreviewCallback(null);
	        camera.release();
	        camera = null;
	    }

		
		
		finish();
		super.onBackPressed();
	}

	@SuppressLint("WrongConstant") @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		super.onCreateOptionsMenu(menu);
		
		try
		{
			getPackageManager().getPackageInfo(
					getPackageName(), 0);
			
			// Only the settings item, id 0, is added, and only when the app's own package info
			// resolves.
			menu.add(0, 0, 0, R.string.settings);

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.getNetworkCountryIso();

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back marks the pause as internal. If the rating dialog appears, the key is consumed and
		// the dialog's buttons decide whether to finish.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			internalPause=true;
			if (showRateDialog(true, false)) return true;
		}
		// Volume keys step the zoom instead of changing volume. Hardware zoom reads the current
		// index from the camera and clamps it to 0..max; software zoom clamps to 0..8. Returning
		// true consumes the key.
		if(camera!=null&&(keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			int zoom=0;
			if(camera.getParameters().isZoomSupported())
			{
				zoom=camera.getParameters().getZoom();
				if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
				{
					zoom++;
					zoom=Math.min(zoom, camera.getParameters().getMaxZoom());
				}
				if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					zoom--;
					zoom=Math.max(zoom,0);
				}
			}
			else
			{
				zoom=(int)softwareZoom;
				if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
				{
					zoom++;
					zoom=Math.min(zoom, 8);
				}
				if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					zoom--;
					zoom=Math.max(zoom,0);
				}
			}
			
			
			((VerticalSeekBar)findViewById(R.id.zoomSeekBar)).setProgress(zoom);
			setZoom(zoom);
			
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
			{
				// Opening settings is marked as an internal pause so onStop skips the store check.
				internalPause=true;
				Intent i = new Intent(this, Settings1.class);
				startActivity(i);

				return true;
			}
			
			case 1:
			{
				prepareUi();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
