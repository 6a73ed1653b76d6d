package com.fendeto.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.fendeto.magnifier.magnilite.cameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {
    cameraActivity activity;

    @Before
    public void start() {
        Host.cameras(true, Host.BACK, Host.FRONT);
        Host.grantPermissions();
        activity = Robolectric.buildActivity(cameraActivity.class).setup().get();
        Host.showSurfaces(activity);
    }

    @Test
    public void startOpensTheBackCameraWithItsPreview() {
        Camera camera = ((androidx.camera.lifecycle.LifecycleCamera) activity.camera).camera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
