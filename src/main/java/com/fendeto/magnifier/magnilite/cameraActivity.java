/*
 * Hosts the CameraX magnifier screen. onCreate wires the buttons to listeners that each receive
 * this activity, starts loading an interstitial ad, and then either starts the camera or asks for
 * the camera permission under request code 10. startCamera gets the ProcessCameraProvider future
 * and runs CameraBindRunnable on the main executor once the future completes. The shared state
 * lives in public fields (camera, cameraControl, torchOn, scaleGestureDetector, mInterstitialAd),
 * most of them left null here for the listeners and the runnable to read or fill. Every touch goes
 * through the pinch detector before normal dispatch, and the collection opens through
 * proceedAfterAd.
 */
package com.fendeto.magnifier.magnilite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.magnifier.CameraBindRunnable;
import app.magnifier.FreezeDialogListener;
import app.magnifier.InterstitialAdClickListener;
import app.magnifier.TorchToggleListener;

import com.fendeto.magnifier.MyCollectionActivity;
import com.fendeto.magnifier.magnifier.PreferenceActivi;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.magnify.lab.R;

import java.util.concurrent.Executor;

/**
 * Magnifier screen on CameraX: the back camera's preview with zoom, tap focus, torch, freeze,
 * the collection and the settings.
 */
public class cameraActivity extends AppCompatActivity {

    public ProcessCameraProvider cameraProvider;
    public Preview preview;
    public UseCase useCase;
    public int rotation;
    public PreviewView previewView;
    /**
     * Only the default back camera is selected here.
     */
    public CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    public Camera camera;
    public CameraControl cameraControl;
    public CameraInfo cameraInfo;
    public ScaleGestureDetector scaleGestureDetector;
    public SeekBar magnifying;
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, the main
     * thread; onDestroy removes any pending focusRunnable from it.
     */
    public final Handler handler = new Handler();
    public Executor executor;
    public boolean torchOn = false;
    /**
     * Null until a load succeeds and set back to null when a load fails, so readers must check it
     * before showing an ad.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Gives focus back to the camera's automatic focus after a tap.
     */
    public final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing while cameraControl is null, so a post that runs before cameraControl
            // is set has no effect.
            if (cameraControl != null) {
                cameraControl.cancelFocusAndMetering();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        previewView = findViewById(R.id.previewView);
        magnifying = findViewById(R.id.magnifying);
        // With the main executor, CameraBindRunnable runs on the UI thread, where CameraX binding
        // to the lifecycle has to happen.
        executor = ContextCompat.getMainExecutor(this);
        // The rotation is read once at creation and is not refreshed here afterwards.
        rotation = getWindowManager().getDefaultDisplay().getRotation();

        findViewById(R.id.freezeButton).setOnClickListener(new FreezeDialogListener(this));
        findViewById(R.id.torchButton).setOnClickListener(new TorchToggleListener(this));
        findViewById(R.id.collectionButton).setOnClickListener(new InterstitialAdClickListener(this));
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(cameraActivity.this, PreferenceActivi.class));
            }
        });

        // The ad load starts before the permission check, so an ad can arrive whether the camera
        // starts now or after the grant.
        loadInterstitialAd();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // The code 10 is what onRequestPermissionsResult checks before it acts.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, the camera. An empty result, which the system gives when
        // the request is interrupted, matches neither branch and leaves the screen open with no
        // camera.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (requestCode == 10 && grantResults.length > 0) {
            finish(); // nothing on this screen works without the camera
        }
    }

    public void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs only after getInstance's future completes, so the provider is ready
        // inside CameraBindRunnable.
        future.addListener(new CameraBindRunnable(this, future), executor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch, including those a child view later consumes; its result
        // does not change the value returned by normal dispatch.
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("TAG", "Interstitial not loaded: " + loadAdError);
                        // Clearing the field also drops any ad kept from an earlier load.
                        mInterstitialAd = null;
                    }
                });
    }

    public void proceedAfterAd() {
        // Opens the collection directly; nothing here looks at the ad state.
        startActivity(new Intent(this, MyCollectionActivity.class));
    }

    @Override
    public void onDestroy() {
        // Drops a pending focus reset so it does not run after the activity is destroyed.
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }
}
