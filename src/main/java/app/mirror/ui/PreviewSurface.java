/*
 * Shows the camera preview in a child SurfaceView and turns raw preview frames into bitmaps.
 * setCamera reads the supported sizes and requests layout, and onMeasure then picks previewSize.
 * surfaceChanged writes that size into the camera parameters, and onLayout sizes the child to its
 * ratio. On cameras without zoom support this view is installed as preview callback, so frames
 * pass through convertYuvToArgb into frameBitmap and frameListener. Resuming the preview is
 * delegated to mirror.resumePreview.
 */
package app.mirror.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fendeto.magnifier.mirror.Mirror;

import java.io.IOException;
import java.util.List;

public class PreviewSurface extends ViewGroup implements Camera.PreviewCallback, SurfaceHolder.Callback
{
	public SurfaceView surfaceView;
	public SurfaceHolder surfaceHolder;
	public List<Camera.Size> supportedSizes;
	/**
	 * Chosen by onMeasure, applied by surfaceChanged and used by onLayout. It stays null when the
	 * supported-size list is empty.
	 */
	public Camera.Size previewSize;
	public Camera camera;
	public SharedPreferences preferences;
	public Mirror mirror = null;
	/**
	 * Latest converted frame. It is recycled at the start of the next onPreviewFrame, so a
	 * listener must not keep using it after that.
	 */
	public Bitmap frameBitmap = null;
	public Context context = null;
	public FrameListener frameListener = null;
	public int displayRotation = 90;

	// Picks the supported preview size whose height is closest to the view width, preferring a matching aspect ratio
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (supportedSizes != null)
		{
			final int previewWidth = width;
			final int previewHeight = (int) Math.floor(height / (double) width * previewWidth);

			double minHeightDiff = Double.MAX_VALUE;
			// previewHeight works out to the measured height, so the target is the view's height
			// over width. It is compared with each size's width over height, treating camera sizes
			// as rotated by 90 degrees.
			final double targetRatio = (double) previewHeight / previewWidth;
			Camera.Size optimalSize = null;

			if (supportedSizes != null)
			{
				for (Camera.Size size : supportedSizes)
				{
					// Example: a 1080x1920 view gives a target of about 1.778. A 1920x1080 size
					// has the same ratio, within the 0.1 tolerance, and its height 1080 equals the
					// view width, so it wins with a difference of 0.
					double ratio = (double) size.width / size.height;
					if (Math.abs(ratio - targetRatio) <= 0.1)
					{
						if (Math.abs(size.height - previewWidth) < minHeightDiff)
						{
							optimalSize = size;
							minHeightDiff = Math.abs(size.height - previewWidth);
						}
					}
				}

				// When no size is within tolerance, the closest height is taken regardless of
				// ratio.
				if (optimalSize == null)
				{
					minHeightDiff = Double.MAX_VALUE;
					for (Camera.Size size : supportedSizes)
					{
						if (Math.abs(size.height - previewWidth) < minHeightDiff)
						{
							optimalSize = size;
							minHeightDiff = Math.abs(size.height - previewWidth);
						}
					}
				}
			}

			previewSize = optimalSize;
		}
	}

	public abstract static class FrameListener
	{
		public abstract void onFrame(Bitmap frame);
	}

	@SuppressWarnings("deprecation")
	public PreviewSurface(Context context)
	{
		super(context);
		this.context = context;
		surfaceView = new SurfaceView(context);
		addView(surfaceView);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Expects a width*height luma plane followed by interleaved chroma byte pairs, V then U as in
	 * the camera's NV21 preview format, with one pair shared by each 2x2 pixel block.
	 */
	public void convertYuvToArgb(int[] argb, byte[] yuv, int width, int height)
	{
		final int frameSize = width * height;

		if (argb.length < frameSize)
			throw new IllegalArgumentException("buffer argb size " + argb.length + " < minimum " + frameSize);
		if (yuv == null)
			throw new NullPointerException("buffer 'yuv' is null");
		if (yuv.length < frameSize)
			throw new IllegalArgumentException("buffer yuv size " + yuv.length + " < minimum " + frameSize * 3 / 2);

		int i = 0, y = 0;
		int uvp = 0, u = 0, v = 0;
		int r = 0, g = 0, b = 0;

		for (int j = 0, yp = 0; j < height; j++)
		{
			// Each chroma row serves two luma rows. With width 4 and height 4, frameSize is 16:
			// rows 0 and 1 read from offset 16, and rows 2 and 3 read from 20.
			uvp = frameSize + (j >> 1) * width;
			u = 0;
			v = 0;
			
			for (i = 0; i < width; i++, yp++)
			{
				y = yuv[yp];
				if (y < 0)
					y += 256;

				// A V,U pair is read on each even column and reused for the following odd column.
				if ((i & 1) != 1)
				{
					v = yuv[uvp++];
					// Both branches yield the unsigned byte minus 128. Byte -128 becomes 0, byte 0
					// becomes -128 and byte 127 becomes -1.
					if (v < 0)
						v += 128;
					else
						v -= 128;

					u = yuv[uvp++];
					if (u < 0)
						u += 128;
					else
						u -= 128;
				}

				// Shift sums stand in for multiplications; red adds about 1.406 times v (1 + 1/4 +
				// 1/8 + 1/32). Clamping each channel to 0..255 keeps it from spilling into its
				// neighbour when packed.
				r = y + (v + (v >> 2) + (v >> 3) + (v >> 5));
				if (r < 0)
					r = 0;
				else if (r > 255)
					r = 255;

				g = y - (u >> 2) + (u >> 4) + (u >> 5) - (v >> 1) + (v >> 3) + (v >> 4) + (v >> 5);
				if (g < 0)
					g = 0;
				else if (g > 255)
					g = 255;

				// Blue adds about 1.766 times u (1 + 1/2 + 1/4 + 1/64).
				b = y + u + (u >> 1) + (u >> 2) + (u >> 6);
				if (b < 0)
					b = 0;
				else if (b > 255)
					b = 255;

				// Alpha is forced to 0xff. Red goes in bits 16-23, green in 8-15 and blue in 0-7.
				argb[yp] = 0xff000000 + (r << 16) + (g << 8) + b;
			}
		}

	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
		if (camera != null)
		{
			// Reading the size list before requestLayout lets the next onMeasure choose
			// previewSize. A null camera only clears the field and keeps the old list.
			supportedSizes = camera.getParameters().getSupportedPreviewSizes();
			requestLayout();
		}
	}

	public void restartPreview(int rotationValue, boolean resume)
	{
		displayRotation = rotationValue;
		if (camera != null)
		{
			// The preview is stopped before orientation and display are reapplied. When resume is
			// false it stays stopped.
			camera.stopPreview();
			try
			{
				if (camera != null)
				{
					camera.setDisplayOrientation(displayRotation);
					camera.setPreviewDisplay(surfaceHolder);
				}
			}
			catch (Exception e)
			{
				Log.e("Preview", "IOException caused by setPreviewDisplay()", e);
			}
			if (resume)
			{
				// Frames are delivered only on cameras without zoom support. Resuming is then
				// handed to mirror.
				if (!camera.getParameters().isZoomSupported())
				{
					camera.setPreviewCallback(this);
				}

				if (mirror != null)
				{
					mirror.resumePreview();
				}
			}
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed && getChildCount() > 0)
		{
			// Only the first child, the SurfaceView, is laid out, and only when the bounds
			// changed.
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			double aspectRatio = (double) previewWidth / previewHeight;
			if (previewSize != null)
			{
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
				aspectRatio = (double) previewWidth / previewHeight;
			}

			int childWidth = width;
			// The child height is the width times the size's width over height. A 1080-wide view
			// with a 1920x1080 size gets a 1080x1920 child. Without previewSize the view's own
			// ratio is used, so a 1080x1920 view gives a child 607 tall.
			int childHeight = (int) Math.floor(width * aspectRatio);

			child.layout(0, 0, childWidth, childHeight);
		}
	}

	public void onPreviewFrame(byte[] data, Camera mCamera)
	{
		if (camera != null)
		{
			Camera.Size size = camera.getParameters().getPreviewSize();
			int width = size.width;
			int height = size.height;
			int[] pixels = new int[width * height];

			try
			{
				if (frameBitmap != null)
				{
					// The previous bitmap is freed before the new one is built, so on success
					// frameListener gets only the newest bitmap.
					frameBitmap.recycle();
				}
				convertYuvToArgb(pixels, data, width, height);

				try
				{
					frameBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if (frameListener != null)
				{
					frameListener.onFrame(frameBitmap);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class FocusCallback implements Camera.AutoFocusCallback
	{

		public void onAutoFocus(boolean success, Camera camera)
		{

		}
	}

	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// Runs on every surface change. Any failure, including a null camera, is swallowed,
			// and the autofocus attempt below is still made.
			Camera.Parameters parameters = camera.getParameters();
			if (previewSize != null)
				parameters.setPreviewSize(previewSize.width, previewSize.height);

			requestLayout();

			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The high_fps preference, true when unset, becomes the recording hint.
			parameters.setRecordingHint(preferences.getBoolean("high_fps", true));
			camera.setParameters(parameters);

			if (!parameters.isZoomSupported())
			{
				camera.setPreviewCallback(this);
			}

			if (mirror != null)
			{
				mirror.resumePreview();
			}
		}
		catch (Exception e)
		{
		}

		 try {
		 // FocusCallback ignores the focus result, and exceptions from autoFocus are dropped.
		 camera.autoFocus(new FocusCallback());
		 } catch (Exception e) {
		 }
	}

	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if (camera != null)
			{
				camera.setDisplayOrientation(displayRotation);
				camera.setPreviewDisplay(holder);
			}
		}
		catch (IOException exception)
		{
			Log.e("Preview", "IOException caused by setPreviewDisplay()", exception);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
			camera.stopPreview();
	}
}
