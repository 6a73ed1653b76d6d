/*
 * Stand-in replacement for CameraX (not served here): the members this app calls, written from
 * its callers, handing the work on to the platform camera (android.hardware.Camera).
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

import java.io.IOException;

/**
 * Shows a camera's preview on a TextureView once its surface is available, and keeps the last
 * preview frame the camera delivered so that getBitmap gives the frame shown.
 */
public class PreviewView extends FrameLayout {
    private final TextureView textureView;
    private android.hardware.Camera camera;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview always goes on a TextureView here; CameraX may pick a SurfaceView instead,
        // by its implementation mode.
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return new Preview.SurfaceProvider() {
            @Override
            public void onSurfaceRequested(android.hardware.Camera camera) {
                show(camera);
            }
        };
    }

    private void show(final android.hardware.Camera camera) {
        this.camera = camera;
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(new android.hardware.Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, android.hardware.Camera from) {
                frame = data;
            }
        });
        if (textureView.isAvailable()) {
            start(textureView.getSurfaceTexture());
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                start(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                camera.stopPreview();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void start(SurfaceTexture surface) {
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last preview frame (NV21) as a bitmap; before the first frame, what the view shows. */
    public Bitmap getBitmap() {
        if (frame == null) {
            return textureView.getBitmap();
        }
        int[] pixels = new int[frameWidth * frameHeight];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int chroma = frameWidth * frameHeight + (y / 2) * frameWidth + (x & ~1);
                float luma = frame[y * frameWidth + x] & 0xff;
                float v = (frame[chroma] & 0xff) - 128;
                float u = (frame[chroma + 1] & 0xff) - 128;
                pixels[y * frameWidth + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
