/*
 * Runs the magnifier screen: onCreate wires the buttons and the zoom bar and then checks
 * permissions, while onResume and the permission result register this activity as the TextureView
 * listener. onSurfaceTextureAvailable opens the first back camera into the shared camera field
 * that the torch, rotate and zoom controls read. onPause releases that camera and clears the
 * field, so those controls ignore input until a surface callback opens it again. Frames for the
 * freeze dialog and for saving come from TextureView.getBitmap, and saveBitmap writes them to app
 * storage and then moves on to the collection screen.
 */
package com.fendeto.magnifier.magnilite;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.magnifier.BitmapShowListener;
import app.magnifier.DialogDismissListener;
import app.magnifier.ScanCompletedListener;

import com.fendeto.magnifier.MyCollectionActivity;
import com.magnify.lab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Main magnifier screen: a back-camera preview on a TextureView with freeze, torch, rotate, save
 * and zoom controls. The camera is opened only in onSurfaceTextureAvailable, and that listener is
 * registered only after the camera permission is granted.
 */
public class MagnifierMain extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    public Camera camera;
    public TextureView cameraView;
    public ImageButton captureButton;
    public ImageButton flashButton;
    /**
     * Tracks the torch state so one button toggles it; it changes only after setParameters
     * succeeds.
     */
    public boolean flashOn = false;
    public ImageButton rotateButton;
    public ImageButton saveButton;
    public static int rotationIndex = 0;
    public SurfaceTexture surfaceTexture;
    /**
     * Step of the rotate button's cycle, kept in 0..3.
     */
    public int orientation = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnifier_main);

        cameraView = findViewById(R.id.camera_texture);
        captureButton = findViewById(R.id.capt);
        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The freeze dialog shows the frame currently on the TextureView; its save button
                // hands that same bitmap to BitmapShowListener, and its resume button is given the
                // dialog through DialogDismissListener.
                Dialog dialog = new Dialog(MagnifierMain.this, android.R.style.Theme_Light);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.freeze_magni);
                dialog.setTitle("Title...");
                ImageView picture = dialog.findViewById(R.id.image);
                ImageButton dialogSaveButton = dialog.findViewById(R.id.save);
                // getBitmap copies the current preview contents at the view's size, and returns
                // null while the surface is not yet available.
                Bitmap frame = cameraView.getBitmap();
                picture.setImageBitmap(frame);
                dialogSaveButton.setOnClickListener(new BitmapShowListener(MagnifierMain.this, frame));
                ImageButton resumeButton = dialog.findViewById(R.id.resume);
                resumeButton.setOnClickListener(new DialogDismissListener(MagnifierMain.this, dialog));
                dialog.show();

            }

        });

        flashButton = findViewById(R.id.crop);
        flashButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // camera is null until the camera opens, and presses are ignored then.
                if (camera == null)
                    return;

                if (!flashOn) {
                    // The torch turns on only if the camera lists FLASH_MODE_TORCH; otherwise
                    // flashOn stays false. getSupportedFlashModes returns null on cameras without
                    // a flash, and the exception that contains then throws is caught here like any
                    // parameter error.
                    Camera.Parameters parameter = camera.getParameters();
                    List<String> flashModes = parameter.getSupportedFlashModes();
                    try {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameter);
                            flashOn = true;
                        }


                    } catch (Exception e) {
                    }
                } else {


                    Camera.Parameters parameter = camera.getParameters();
                    List<String> flashModes = parameter.getSupportedFlashModes();
                    try {
                        // Turning off requires FLASH_MODE_OFF to be listed; if it is not, flashOn
                        // stays true and the next press tries to turn the torch off again.
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {

                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameter);
                            flashOn = false;
                        }

                    } catch (Exception e) {
                    }
                }
            }
        });


        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (rotationIndex < 4) {
                    rotationIndex += 1;
                } else {
                    rotationIndex = 0;
                }
                // Each press applies the next display rotation in the cycle 180, 270, 0, 90 and
                // advances the step, wrapping from 3 back to 0; from step 2 a press sets 0 degrees
                // and step 3.
                if (orientation == 0) {
                    if (camera != null) {
                        camera.setDisplayOrientation(180);
                    }
                    // requestLayout and invalidate make the view lay itself out and redraw after
                    // the orientation change.
                    cameraView.requestLayout();
                    cameraView.invalidate();
                    orientation = orientation + 1;

                } else if (orientation == 1) {
                    if (camera != null) {
                        camera.setDisplayOrientation(270);
                    }
                    cameraView.requestLayout();
                    cameraView.invalidate();
                    orientation = orientation + 1;

                } else if (orientation == 2) {
                    if (camera != null) {
                        camera.setDisplayOrientation(0);
                    }
                    cameraView.requestLayout();
                    cameraView.invalidate();
                    orientation = orientation + 1;

                } else {
                    if (camera != null) {
                        camera.setDisplayOrientation(90);
                    }
                    cameraView.requestLayout();
                    cameraView.invalidate();
                    orientation = 0;
                }


            }
        });


        // save button on main screen
        saveButton = findViewById(R.id.SaveOnPreview);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the frame on screen right now; on success saveBitmap leaves this screen
                // for the collection.
                saveBitmap(MagnifierMain.this, cameraView.getBitmap());

            }

        });

        final SeekBar zoom = findViewById(R.id.seekBarzoom);
        zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {

                // Progress is clamped into 0..getMaxZoom, and the bar's max is reset to the
                // camera's max on every change, so after the first move the bar spans exactly the
                // supported zoom steps; with a max of 30, progress 45 from an earlier range sets
                // zoom 30.
                int requestedZoom = progress;

                if (requestedZoom <= 0)
                    requestedZoom = 0;
                // With no open camera (before a surface opens one, or after onPause) the move is
                // ignored.
                if (camera == null)
                    return;
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {

                    int max = parameters.getMaxZoom();
                    zoom.setMax(max);
                    int zoomValue = 0;

                    if (requestedZoom >= max) {
                        zoomValue = max;
                    } else {
                        zoomValue = requestedZoom;
                    }
                    parameters.setZoom(zoomValue);
                    camera.setParameters(parameters);

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        checkPermissions();

    }

    @Override
    public void onPause() {
        // The camera is released on pause so it is free while this screen is hidden; the field is
        // nulled so the controls stop using it and onSurfaceTextureAvailable does not release it
        // again.
        cameraView.destroyDrawingCache();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // The torch goes off with the released camera.
            flashOn = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume because onPause released the camera, and the grant may have
        // changed while the screen was hidden.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // The camera permission alone starts the preview: saving goes to the app's own external
        // folder, which needs no storage permission.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            cameraView.setSurfaceTextureListener(this);
            // A surface that already exists gets no availability callback: open the camera now.
            if (cameraView.isAvailable())
                onSurfaceTextureAvailable(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Asked again only while the system still shows the request. Request code 123 is the
            // one onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(MagnifierMain.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {

            // Returning true tells TextureView it may release the SurfaceTexture now that the
            // preview has stopped.
            camera.stopPreview();
            camera.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Invoked every time there's a new frame preview
        int w, h;
        Bitmap image = cameraView.getBitmap();
        w = image.getWidth();
        h = image.getHeight();

        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Requests CAMERA and WRITE_EXTERNAL_STORAGE with code 123 unless both are granted, and
     * registers the listener here only with both; onResume and onRequestPermissionsResult register
     * it with the camera grant alone.
     */
    public final void checkPermissions() {
        boolean hasCameraPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        boolean hasStoragePermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (hasCameraPermission && hasStoragePermission) {
            cameraView.setSurfaceTextureListener(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    // On Surface Texture Available makes sure that camera preview is shown only after
    // the surface texture is available for the application
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        surfaceTexture = surface;

        // A camera still held from an earlier surface is released first, because Camera.open
        // throws on a camera that is already open.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first camera whose CameraInfo reports the back facing, and the loop stops
        // there.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int hasCamera = PackageManager.PERMISSION_GRANTED;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasCamera = checkSelfPermission(Manifest.permission.CAMERA);

                }
                // onRequestPermissionsResult acts only on request code 123, not on the code 1 used
                // here.
                if (hasCamera != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

                    }
                }

                camera = Camera.open(i);
                break;
            }
        }

        if (camera == null) {
            Log.e("camera-reverse", "no front facing camera");
            Toast.makeText(getApplicationContext(), "No front facing camera", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The preview always starts at 90 degrees here, whatever rotation the rotate button had
        // applied before.
        camera.setDisplayOrientation(90);


        cameraView.setScaleY(1);

        try {
            // The preview starts only once the camera is bound to the SurfaceTexture; if binding
            // throws, the error is logged and the preview stays off.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();


        } catch (IOException e) {
            Log.e("camera-reverse", e.getMessage());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && grantResults.length > 0) {
            // Index 0 is CAMERA, as in the request. Once it is granted the camera opens;
            // otherwise checkPermissions asks again, unless the camera was refused for good.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraView.setSurfaceTextureListener(this);
                if (cameraView.isAvailable())
                    onSurfaceTextureAvailable(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                checkPermissions();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the app-specific external directory in
     * Magnifier. It then scans the file, shows a toast, opens MyCollectionActivity and finishes
     * this screen; when nothing could be written it only shows a failure toast.
     * getExternalFilesDir returns null when external storage is unavailable.
     */
    public static void saveBitmap(MagnifierMain activity, Bitmap bitmap) {
        File root = activity.getApplicationContext().getExternalFilesDir(null);
        String rootPath = root.getPath();
        File dir = new File(rootPath + "/Magnifier");

        // Creates Magnifier and any missing parent folders; a folder that already exists is left
        // as it is.
        dir.mkdirs();
        // Only 10,000 names exist (Image-0 to Image-9999). A name already taken is drawn again, so
        // no earlier image is replaced.
        String fname = "Image-" + new Random().nextInt(10000) + ".jpg";
        File file = new File(dir, fname);
        while (file.exists()) {
            file = new File(dir, "Image-" + new Random().nextInt(10000) + ".jpg");
        }

        // try-with-resources closes the stream whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();


        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is saved (no frame yet, or the file cannot be written): the screen stays.
            file.delete();
            Toast.makeText(activity.getApplicationContext(), R.string.picture_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan adds the new JPEG to the media store, and ScanCompletedListener is called when
        // the scan finishes.
        MediaScannerConnection.scanFile(activity, new String[]{
                file.toString()}, null, new ScanCompletedListener(activity));
        Toast.makeText(activity.getApplicationContext(), "Saved Magnified Image", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));


        // Finishing removes this screen from the back stack, so going back from the collection
        // does not return to it.
        activity.finish();


    }


}
