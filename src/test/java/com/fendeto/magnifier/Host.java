/*
 * Static helpers that act as the device in Robolectric runs. cameras() registers fake Camera1
 * devices through ShadowCamera and writes their parameters, grantPermissions() grants camera and
 * storage, and showSurfaces() fires the surface callbacks a real window would. views() flattens a
 * view tree for those lookups, idle() runs the main looper, and words() and frame() build a test
 * picture and an NV21 frame from a bundled image. cameras() has to run before the activity is
 * built so the activity sees those cameras.
 */
package com.fendeto.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/** What the host does for the app in tests and in the start runner: cameras, permissions, surfaces. */
public final class Host {
    public static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** Registers a camera for each facing with torch; full ones with zoom 0-30, exposure -3..3, three effects. */
    public static void cameras(boolean full, int... facings) {
        // Clearing drops cameras left by an earlier test, and ids restart from 0.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            // Every camera reports a sensor orientation of 90.
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera is opened only to write its parameters and is released right after, so
            // the app can open it later.
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            StringBuilder ratios = new StringBuilder("100");
            // Builds "100,110,...,400": 31 ratios in hundredths for zoom steps 0 to 30, so step 30
            // means 4.0x.
            for (int step = 1; step <= 30; step++) ratios.append(',').append(100 + step * 10);
            // Written for both kinds, so cameras that are not full report zoom as unsupported.
            parameters.set("zoom-supported", String.valueOf(full));
            if (full) {
                parameters.set("max-zoom", "30");
                parameters.set("zoom-ratios", ratios.toString());
                parameters.set("min-exposure-compensation", "-3");
                parameters.set("max-exposure-compensation", "3");
                parameters.set("effect-values", "none,mono,negative");
            }
            // A 320x240 preview matches the size of the words() picture.
            parameters.setPreviewSize(320, 240);
            // Every camera, full or not, offers the off and torch flash modes.
            shadowOf(parameters).setSupportedFlashModes("off", "torch");
            camera.setParameters(parameters);
            camera.release();
        }
        // The device's screen brightness is automatic.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes every TextureView and SurfaceView of the screen available, as the window would. */
    public static void showSurfaces(Activity activity) {
        for (View view : views(activity.getWindow().getDecorView())) {
            // Views that are already available are skipped so their surfaces are not replaced;
            // without a listener the surface is only made available, which a later check of
            // isAvailable can see.
            if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
                TextureView texture = (TextureView) view;
                SurfaceTexture surface = new SurfaceTexture(0);
                texture.setSurfaceTexture(surface);
                if (texture.getSurfaceTextureListener() != null) {
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            } else if (view instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                // Iterates over a copy so callbacks that add or remove themselves during the call
                // do not disturb the loop.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
                }
            }
        }
        // Runs the work the callbacks posted before returning, so the camera is ready when the
        // caller continues.
        idle();
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // Walks depth first, parent before children, the root first.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    public static void idle() {
        // Runs everything queued on the main looper now rather than waiting for time to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 320x240 picture of the printed words HELLO WORLD. */
    public static Bitmap words() {
        // Read from the root of the test resources.
        return BitmapFactory.decodeStream(Host.class.getResourceAsStream("/words.png"));
    }

    /** The picture as an NV21 preview frame: its luminance, with one chroma pair (u, v) everywhere. */
    public static byte[] frame(Bitmap picture, int u, int v) {
        int width = picture.getWidth(), height = picture.getHeight();
        // NV21 is width*height luminance bytes followed by half as many interleaved chroma bytes;
        // 320x240 gives 76800 + 38400 = 115200 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            int c = picture.getPixel(i % width, i / width);
            // Luminance weights 0.299, 0.587 and 0.114, in thousandths: white gives 255 and pure
            // red gives 255*299/1000 = 76; values above 127 wrap to negative bytes but read back
            // correctly as unsigned.
            frame[i] = (byte) (((c >> 16 & 0xff) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114) / 1000);
        }
        // NV21 stores V before U in each pair, hence v at even offsets and u at odd ones; one pair
        // for the whole frame gives uniform colour, and u = v = 128 gives a grey frame.
        for (int i = width * height; i < frame.length; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }
}
