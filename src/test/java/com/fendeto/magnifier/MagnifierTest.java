/*
 * Drives the cameraActivity screen under Robolectric, from its camera permission request through
 * zoom, tap focus, torch, the freeze dialog and the screens that dialog and the buttons open. The
 * @Before method builds the activity, answers its permission request and keeps the bound Camera,
 * so each test can read the parameters the screen set. freeze() feeds one preview frame and
 * presses freeze, shown() reads the dialog's current bitmap, pinch() sends a two-finger gesture to
 * any touch target, and next() pops the activities started after setup.
 */
package com.fendeto.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.lifecycle.LifecycleCamera;

import app.common.data.BitmapHolder;

import com.fendeto.magnifier.magnifier.PreferenceActivi;
import com.fendeto.magnifier.magnifier.utils.ZoomImageView;
import com.fendeto.magnifier.magnilite.cameraActivity;
import com.fendeto.magnifier.ocrscanner.OcrCamActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.magnify.lab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {
    cameraActivity activity;
    Camera camera;

    @Before
    public void start() {
        // Both facings are offered, so the first test can tell that the back camera was chosen
        // over an existing front one.
        Host.cameras(true, Host.BACK, Host.FRONT);
        activity = Robolectric.buildActivity(cameraActivity.class).setup().get();
        // Before the grant the screen has asked for CAMERA and bound nothing, so binding must wait
        // for the permission result.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.camera);
        Host.grantPermissions();
        // Robolectric records a permission request but never answers it, so the callback is called
        // by hand with code 10, the code the refusal test shows the activity uses.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idle();
        Host.showSurfaces(activity);
        camera = ((LifecycleCamera) activity.camera).camera;
        // Drops the activities started during setup, so next() in a test sees only what that
        // test's clicks started, and null when they start none.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void startBindsTheBackCameraAndItsPreviewAfterThePermission() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The id of the last opened camera is looked up again to read its facing.
        Camera.getCameraInfo(org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(Host.BACK, info.facing);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertNotNull(activity.scaleGestureDetector);
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void sliderAndPinchZoomTheCamera() {
        // 50 gives 15 and 100 gives 30, so the slider's 0..100 progress is scaled linearly onto a
        // zoom of 0..30.
        activity.magnifying.setProgress(50);
        assertEquals(15, camera.getParameters().getZoom());
        activity.magnifying.setProgress(100);
        assertEquals(30, camera.getParameters().getZoom());
        // Zoom is reset to 0 first so the pinch-out can only raise it; spans 200 to 300 widen the
        // fingers, and 300 to 200 narrow them again.
        activity.magnifying.setProgress(0);
        pinch(activity::dispatchTouchEvent, 200, 300);
        int zoomed = camera.getParameters().getZoom();
        assertTrue("zoom after pinch out: " + zoomed, zoomed > 0);
        pinch(activity::dispatchTouchEvent, 300, 200);
        assertTrue("zoom after pinch in", camera.getParameters().getZoom() < zoomed);
    }

    @Test
    public void aRefusedCameraClosesTheScreen() {
        // The denial is set on the application, so the fresh activity built next asks again and is
        // then answered with PERMISSION_DENIED by hand.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        cameraActivity refused = Robolectric.buildActivity(cameraActivity.class).setup().get();
        assertEquals(10, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    /**
     * Sends a horizontal two-finger pinch centred on x 150, y 200. target takes a
     * dispatchTouchEvent, so the same gesture serves the camera screen and the frozen image. The
     * finger gap goes from fromSpan to toSpan in 20 equal steps 20 ms apart, 400 ms in all; for
     * 200 to 300, step 10 has a gap of 250, with fingers at x 25 and 275.
     */
    static void pinch(java.util.function.Predicate<MotionEvent> target, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need different ids; new PointerProperties ids start at 0, so only the
        // second is set.
        properties[1].id = 1;
        target.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        // A finger's pinch: many small moves.
        for (int step = 0; step <= 20; step++) {
            float span = fromSpan + (toSpan - fromSpan) * step / 20;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 150 - span / 2;
            coords[1].x = 150 + span / 2;
            coords[0].y = coords[1].y = 200;
            // Step 0 packs pointer index 1 above ACTION_POINTER_INDEX_SHIFT, so it is the second
            // finger that goes down; every later step moves both.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The down time stays t while the event time grows 20 ms per step, so the events read
            // as one continuous gesture.
            target.test(MotionEvent.obtain(t, t + 20 * step, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void tapFocusesAndFocusIsResetThreeSecondsAfterTheResult() {
        // A tap at (10, 10), near the preview's top left, becomes a single focus area whose left
        // edge is -1000, the left end of the camera's -1000..1000 area coordinates.
        activity.previewView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.previewView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        assertEquals(-1000, camera.getParameters().getFocusAreas().get(0).rect.left);
        // The reset is timed from this successful focus result, not from the tap.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Host.idle();
        // At 2900 ms the area is still set; by 3100 ms it and the autofocus request are gone, so
        // the reset falls between the two, around three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotNull(camera.getParameters().getFocusAreas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(camera.getParameters().getFocusAreas());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void torchTogglesTheFlashMode() {
        activity.findViewById(R.id.torchButton).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(activity.torchOn);
        activity.findViewById(R.id.torchButton).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    /**
     * A preview frame is delivered first so the screen has a frame to freeze; the latest dialog is
     * read only after Host.idle(). The chroma pair 60 and 200, low then high like the mirror
     * test's red frame, gives the reddish picture checked below.
     */
    Dialog freeze() {
        shadowOf(camera).invokePreviewCallback(Host.frame(Host.words(), 60, 200));
        activity.findViewById(R.id.freezeButton).performClick();
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each filter press puts a new bitmap in the view, so this is read again after every click.
     */
    static Bitmap shown(Dialog dialog) {
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void freezeShowsAndPublishesTheCurrentFrame() {
        Dialog dialog = freeze();
        assertTrue(dialog.isShowing());
        Bitmap frame = shown(dialog);
        // The dialog's bitmap and BitmapHolder.bitmap must be one and the same object.
        assertSame(frame, BitmapHolder.bitmap);
        assertEquals(320, frame.getWidth());
        int background = frame.getPixel(2, 2);
        // Red, bits 16..23, must exceed blue, bits 0..7, by more than 50 at this background pixel.
        assertTrue("reddish frame", (background >> 16 & 0xff) > (background & 0xff) + 50);
        ZoomImageView image = dialog.findViewById(R.id.image);
        // A widening from 100 to 200 must lift the frozen image's own zoom above 1.1.
        pinch(image::dispatchTouchEvent, 100, 200);
        assertTrue("frozen frame zoom " + image.currentZoom, image.currentZoom > 1.1f);
        dialog.findViewById(R.id.resume).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filterCyclesElevenFiltersThenTheOriginal() {
        Dialog dialog = freeze();
        Bitmap original = shown(dialog);
        int[] before = pixels(original);
        Set<Integer> results = new HashSet<>();
        // Eleven presses each give a new bitmap that differs from the original; 11 distinct pixel
        // hashes mean no two filters produced the same picture.
        for (int press = 1; press <= 11; press++) {
            dialog.findViewById(R.id.ibEffects).performClick();
            Bitmap filtered = shown(dialog);
            assertNotSame(original, filtered);
            assertFalse("filter " + press + " changed nothing", java.util.Arrays.equals(before, pixels(filtered)));
            results.add(java.util.Arrays.hashCode(pixels(filtered)));
        }
        assertEquals(11, results.size());
        // The original's pixels are unchanged after all filters, so none of them drew into it; the
        // twelfth press brings back the very same object.
        assertArrayEquals(before, pixels(original));
        dialog.findViewById(R.id.ibEffects).performClick();
        assertSame(original, shown(dialog));
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void saveWritesAJpegScansItAndOpensTheCollection() {
        freeze().findViewById(R.id.save).performClick();
        // Only files named Image-<digits>.jpg in the app's external files folder count.
        File[] saved = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.matches("Image-\\d+\\.jpg"));
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndStaysAndASaveReplacesNoEarlierImage() throws Exception {
        File folder = activity.getExternalFilesDir(null);
        // A file where the folder should be: nothing can be written there.
        assertTrue(folder.delete() && folder.createNewFile());
        Dialog dialog = freeze();
        dialog.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.picture_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(next());
        // Every name but Image-0.jpg is taken by an earlier image.
        assertTrue(folder.delete() && folder.mkdir());
        // Image-1 to Image-9999 exist and are empty, so the save has to land in Image-0.jpg; every
        // other file still having length 0 proves none was written over.
        for (int i = 1; i < 10000; i++) assertTrue(new File(folder, "Image-" + i + ".jpg").createNewFile());
        dialog.findViewById(R.id.save).performClick();
        assertTrue(new File(folder, "Image-0.jpg").length() > 0);
        for (int i = 1; i < 10000; i++) assertEquals(0, new File(folder, "Image-" + i + ".jpg").length());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call consumes one started intent and gives null when none is left, so two calls in a
     * row check that exactly one start happened.
     */
    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Records that show was called before handing on to InterstitialAd.show, so a test can see
     * whether a button showed the ad.
     */
    static class ShownAd extends InterstitialAd {
        boolean shown;

        @Override
        public void show(Activity activity) {
            shown = true;
            super.show(activity);
        }
    }

    @Test
    public void readTextOpensTheReaderWhichShowsTheWordsOfTheFrame() throws Exception {
        Dialog dialog = freeze();
        dialog.findViewById(R.id.ibOCR).performClick();
        Intent reader = next();
        assertEquals(OcrCamActivity.class.getName(), reader.getComponent().getClassName());
        // The reader is built from the very intent the screen sent.
        TextView text = Robolectric.buildActivity(OcrCamActivity.class, reader).setup().get().findViewById(R.id.ocrText);
        // Polls up to 600 times at 50 ms, 30 s in all, running Host.idle() between tries, until
        // WORLD appears.
        for (int i = 0; i < 600 && !text.getText().toString().contains("WORLD"); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO"));
        assertTrue(text.getText().toString().contains("WORLD"));

        // With an ad set, the same button must show it, still open the reader, and clear the ad
        // field.
        ShownAd ad = new ShownAd();
        activity.mInterstitialAd = ad;
        dialog.findViewById(R.id.ibOCR).performClick();
        assertTrue(ad.shown);
        assertEquals(OcrCamActivity.class.getName(), next().getComponent().getClassName());
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void collectionButtonOpensTheCollectionAfterAnyAd() {
        activity.findViewById(R.id.collectionButton).performClick();
        assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
        ShownAd ad = new ShownAd();
        activity.mInterstitialAd = ad;
        activity.findViewById(R.id.collectionButton).performClick();
        assertTrue(ad.shown);
        assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
        // A second pop is null: the ad path opened the collection once, not twice.
        assertNull(next());
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void settingsOpenTheGalleryAndThePrivacyPolicy() {
        activity.findViewById(R.id.settingsButton).performClick();
        Intent open = next();
        assertEquals(PreferenceActivi.class.getName(), open.getComponent().getClassName());
        // Built from the intent it was opened with; its preference listeners are then invoked
        // directly rather than by clicks.
        PreferenceActivi settings = Robolectric.buildActivity(PreferenceActivi.class, open).setup().get();
        Preference gallery = settings.findPreference("key_open_gallery");
        gallery.getOnPreferenceClickListener().onPreferenceClick(gallery);
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        Preference policy = settings.findPreference("key_view_privacy_policy");
        policy.getOnPreferenceClickListener().onPreferenceClick(policy);
        // The policy item puts the privacy page's address in the intent data.
        assertEquals("https://privacy.example/privacy-policy.html", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
