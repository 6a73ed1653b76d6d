/*
 * Robolectric tests for MagnifierMain, the Camera1 magnifier: permission requests and refusals,
 * opening the back camera once its surface exists, zoom clamping, the torch, rotation, freezing
 * and saving. Each test registers fake cameras and grants through Host, builds the activity, and
 * usually has Host fire the surface callbacks so that the camera opens; started() bundles that
 * order. Results are read through Robolectric shadows of the camera, toasts, dialogs, the media
 * scanner and started activities, and through MagnifierMain's public fields camera, flashOn and
 * cameraView.
 */
package com.fendeto.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.SeekBar;

import com.fendeto.magnifier.magnilite.MagnifierMain;
import com.magnify.lab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ClassicMagnifierTest {
    /**
     * The order matters: the grant arrays in the tests are read by position, camera first and
     * storage second.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Camera ids follow the argument order, so started(FRONT, BACK) puts the back camera at id 1.
     */
    MagnifierMain started(int... facings) {
        Host.cameras(true, facings);
        Host.grantPermissions();
        // setup takes the activity through create, start and resume before the surfaces are shown.
        MagnifierMain main = Robolectric.buildActivity(MagnifierMain.class).setup().get();
        Host.showSurfaces(main);
        return main;
    }

    @Test
    public void theCameraIsAskedForUntilGrantedOrRefusedForGoodAndOpensWithoutStorage() {
        Host.cameras(true, Host.BACK);
        MagnifierMain main = Robolectric.buildActivity(MagnifierMain.class).setup().get();
        // crop is the torch button in the other tests; with no camera open, a click on it has to
        // be ignored.
        main.findViewById(R.id.crop).performClick(); // no camera yet: ignored
        // The first request object is kept so that later checks can tell by identity whether a new
        // request was made.
        Object first = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // With the rationale flag true, the user can still be asked again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED: the camera is refused and the
        // storage granted, so a new request is expected.
        main.onRequestPermissionsResult(123, PERMISSIONS, new int[]{-1, 0});
        Object second = shadowOf(main).getLastRequestedPermission();
        assertNotSame(first, second);
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        // While the camera is refused no texture listener is set, so a surface appearing would not
        // open the camera.
        assertNull(main.cameraView.getSurfaceTextureListener());
        // Refused for good: the system shows no request any more, and none is made.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        main.onRequestPermissionsResult(123, PERMISSIONS, new int[]{-1, -1});
        // The same object as before means no new request was made.
        assertSame(second, shadowOf(main).getLastRequestedPermission());
        // Storage refused, as newer systems always do: the camera opens all the same.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(123, PERMISSIONS, new int[]{0, -1});
        // The activity registers itself as the texture listener once the camera is granted, even
        // with storage refused.
        assertSame(main, main.cameraView.getSurfaceTextureListener());
    }

    @Test
    public void aSurfaceMadeBeforeTheGrantPreviewsAfterItAndAfterAPause() {
        Host.cameras(true, Host.BACK);
        ActivityController<MagnifierMain> controller = Robolectric.buildActivity(MagnifierMain.class).setup();
        MagnifierMain main = controller.get();
        Host.showSurfaces(main);
        Host.grantPermissions();
        // The surface was made before the grant, so the grant has to start the preview itself
        // rather than wait for a surface callback that already came.
        main.onRequestPermissionsResult(123, PERMISSIONS, new int[]{0, 0});
        assertTrue(shadowOf(main.camera).isPreviewing());
        // The preview has to be running again after a pause and resume.
        controller.pause().resume();
        assertTrue(shadowOf(main.camera).isPreviewing());
        main.findViewById(R.id.crop).performClick();
        // The torch also has to work on the camera held after resume.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.camera.getParameters().getFlashMode());
    }

    @Test
    public void startShowsTheBackCameraTurned90() {
        MagnifierMain main = started(Host.FRONT, Host.BACK);
        // The front camera was registered first as id 0, so opening id 1 shows the back camera was
        // chosen.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // 90 matches the sensor orientation Host gives every camera.
        assertEquals(90, shadowOf(main.camera).getDisplayOrientation());
        assertTrue(shadowOf(main.camera).isPreviewing());
    }

    @Test
    public void withoutABackCameraTheScreenCloses() {
        MagnifierMain main = started(Host.FRONT);
        assertNull(main.camera);
        // No back camera: camera stays null, a toast is shown and the activity finishes.
        assertEquals("No front facing camera", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void zoomSliderIsClampedToTheCameraMaximum() {
        MagnifierMain main = started(Host.BACK);
        SeekBar zoom = main.findViewById(R.id.seekBarzoom);
        // Host sets max-zoom 30, so setProgress(50) ends at 30 on both the slider and the camera;
        // 12 is within range and passes through unchanged.
        zoom.setProgress(50);
        assertEquals(30, main.camera.getParameters().getZoom());
        assertEquals(30, zoom.getMax());
        zoom.setProgress(12);
        assertEquals(12, main.camera.getParameters().getZoom());
    }

    @Test
    public void torchTurnsOnAndOff() {
        MagnifierMain main = started(Host.BACK);
        main.findViewById(R.id.crop).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.camera.getParameters().getFlashMode());
        assertTrue(main.flashOn);
        main.findViewById(R.id.crop).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.camera.getParameters().getFlashMode());
        assertFalse(main.flashOn);
    }

    @Test
    public void rotateCyclesThroughTheFourOrientations() {
        MagnifierMain main = started(Host.BACK);
        // Starting from 90, each click adds 90 degrees, and the list wraps from 270 to 0 to check
        // the modulo.
        for (int degrees : new int[]{180, 270, 0, 90, 180}) {
            main.findViewById(R.id.rotate).performClick();
            assertEquals(degrees, shadowOf(main.camera).getDisplayOrientation());
        }
    }

    static File[] saved(MagnifierMain main) {
        // Saved images are expected in the Magnifier folder under the external files dir.
        return new File(main.getExternalFilesDir(null), "Magnifier").listFiles();
    }

    @Test
    public void freezeShowsTheFrameWithSaveAndResume() {
        MagnifierMain main = started(Host.BACK);
        // capt freezes the frame and opens the dialog; resume has to close it without saving.
        main.findViewById(R.id.capt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.resume).performClick();
        assertFalse(dialog.isShowing());
        main.findViewById(R.id.capt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals(1, saved(main).length);
        // Saving from the freeze dialog writes one file and closes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void savingBeforeAnyFrameSaysItFailedAndStays() {
        Host.cameras(true, Host.BACK);
        Host.grantPermissions();
        MagnifierMain main = Robolectric.buildActivity(MagnifierMain.class).setup().get();
        // No surfaces were shown, so no frame has arrived; saving then has to report
        // picture_failed.
        main.findViewById(R.id.SaveOnPreview).performClick();
        assertEquals(main.getString(R.string.picture_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved(main).length);
        assertFalse(main.isFinishing());
    }

    @Test
    public void saveOnPreviewWritesAJpegAndOpensTheCollection() {
        MagnifierMain main = started(Host.BACK);
        // Clearing earlier starts makes the next started activity the one opened by the save.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.SaveOnPreview).performClick();
        File[] saved = saved(main);
        assertEquals(1, saved.length);
        // The saved name has the form "Image-<digits>.jpg".
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        // The file has to decode as a real image, not just exist.
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The path has to reach the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals("Saved Magnified Image", ShadowToast.getTextOfLatestToast());
        assertEquals(MyCollectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
