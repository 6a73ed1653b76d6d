/*
 * Tests the Mirror screen under Robolectric: camera choice, brightness and full screen, camera and
 * software zoom, exposure, freezing, turning and saving a frame, colour effects, side panels,
 * fading controls, rate and promo dialogs, featured apps and the version check. Each test calls
 * start() with the camera kind and facings it needs, works the screen through its views, keys and
 * lifecycle controller, and reads back camera parameters, preferences, toasts and dialogs. A
 * FileServer over stubs/servers answers the screen's web requests; the version check fires 3 s
 * after start, so stop() waits for it before closing the server.
 */
package com.fendeto.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.versioncheck.VersionChecker;
import app.versioncheck.VersionFetchTask;

import com.fendeto.magnifier.mirror.Mirror;
import com.fendeto.magnifier.mirror.Settings1;
import com.fendeto.magnifier.mirror.VerticalSeekBar;
import com.magnify.lab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    FileServer servers;
    SharedPreferences prefs;
    /**
     * Keeps the lifecycle in the test's hands, so a test can pause, stop and resume the same
     * mirror.
     */
    ActivityController<Mirror> controller;
    Mirror mirror;
    Camera camera;
    /**
     * Wall-clock time of the first start() in a test, 0 when none ran; stop() waits from it.
     */
    long startedAt;

    @Before
    public void servers() throws Exception {
        // The port comes from the http.proxyPort system property; Integer.getInteger gives null
        // when that property is unset.
        servers = FileServer.start(new File("stubs/servers"), Integer.getInteger("http.proxyPort"));
        // The app's default preferences: tests seed them before start() and read back what the
        // screen wrote.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        // The version check runs 3 s after start: let it end within this test.
        if (startedAt > 0) Thread.sleep(Math.max(0, startedAt + 3300 - System.currentTimeMillis()));
        Host.idle();
        // A mirror the test left running is paused; one already finishing is left alone.
        if (controller != null && !mirror.isFinishing()) controller.pause();
        servers.close();
    }

    Mirror start(boolean full, int... facings) {
        // Only the first start counts, so a test that starts twice still waits from its earliest
        // start.
        if (startedAt == 0) startedAt = System.currentTimeMillis();
        // Comes before the build. As these tests show, the first argument decides whether the
        // camera offers zoom and colour effects: slider maximum 30 against 8, effects against a
        // toast.
        Host.cameras(full, facings);
        controller = Robolectric.buildActivity(Mirror.class).setup();
        mirror = controller.get();
        Host.showSurfaces(mirror);
        camera = mirror.camera;
        return mirror;
    }

    View view(int id) {
        return mirror.findViewById(id);
    }

    @Test
    public void startShowsTheFrontCameraFullScreenAndBright() {
        start(true, Host.BACK, Host.FRONT);
        // With back then front passed, the front camera is the second one, id 1.
        assertEquals(1, mirror.cameraId);
        assertSame(mirror.previewView, ((android.view.ViewGroup) view(R.id.mainLayout)).getChildAt(0));
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        WindowManager.LayoutParams window = mirror.getWindow().getAttributes();
        // Full brightness and full screen while running; the brightness mode is manual then and
        // goes back to automatic on pause.
        assertEquals(1f, window.screenBrightness, 0f);
        assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(view(R.id.adView));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());
        controller.pause();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessMode());
    }

    int brightnessMode() {
        return Settings.System.getInt(mirror.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
    }

    @Test
    public void withoutAFrontCameraANoticeShowsOnce() {
        // A back camera only brings a no-front-camera notice. The second mirror, started after a
        // pause with the same preferences, shows none, so the notice is remembered beyond the
        // first activity.
        start(true, Host.BACK);
        assertEquals(mirror.getString(R.string.no_front_cam), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        controller.pause();
        ShadowAlertDialog.reset();
        start(true, Host.BACK);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void zoomUsesTheCameraAndStopsAtBothEnds() {
        start(true, Host.FRONT);
        VerticalSeekBar slider = (VerticalSeekBar) view(R.id.zoomSeekBar);
        assertEquals(30, slider.getMax());
        // From 29, two volume-ups stop at the maximum 30 instead of going past it, and 30 is
        // stored under zoom_level; from 1, two volume-downs stop at 0.
        slider.setProgress(29);
        assertEquals(29, camera.getParameters().getZoom());
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(30, camera.getParameters().getZoom());
        assertEquals(30, prefs.getInt("zoom_level", -1));
        slider.setProgress(1);
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, camera.getParameters().getZoom());
        view(R.id.showSliderBtn).performClick();
        assertEquals(View.INVISIBLE, slider.getVisibility());
        view(R.id.showSliderBtn).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
    }

    @Test
    public void withoutCameraZoomTheImageIsZoomed() {
        start(false, Host.FRONT);
        VerticalSeekBar slider = (VerticalSeekBar) view(R.id.zoomSeekBar);
        assertEquals(8, slider.getMax());
        // Without camera zoom the slider ends at 8; the volume keys stop there too and set a
        // software zoom shown in softwareZoomImage, and the slider button only gives a toast.
        slider.setProgress(7);
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        mirror.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(8f, mirror.softwareZoom, 0f);
        assertEquals(View.VISIBLE, view(R.id.softwareZoomImage).getVisibility());
        view(R.id.showSliderBtn).performClick();
        assertEquals("Zoom is not supported by this camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exposureSliderSetsTheCompensation() {
        start(true, Host.FRONT);
        VerticalSeekBar exposure = (VerticalSeekBar) view(R.id.exposureSeekBar);
        assertEquals(6, exposure.getMax());
        assertEquals(3, exposure.getProgress());
        // The slider runs 0..6 and starts at 3, so the compensation is progress minus 3: 5 gives
        // 2.
        exposure.setProgress(5);
        assertEquals(2, camera.getParameters().getExposureCompensation());
    }

    /**
     * The click only sets captureRequested; the next delivered frame is what becomes frozenFrame.
     */
    Bitmap freeze() {
        view(R.id.freezeImage).performClick();
        assertTrue(mirror.captureRequested);
        // A red frame: u low, v high.
        shadowOf(camera).invokePreviewCallback(Host.frame(Host.words(), 90, 220));
        return mirror.frozenFrame;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freezeHoldsAFrameInItsColoursAndUnfreezeResumes() {
        start(true, Host.FRONT);
        Bitmap frozen = freeze();
        assertEquals(240, frozen.getWidth());
        int pixel = frozen.getPixel(5, 5);
        // Red, bits 16..23, must beat blue by more than 60; the hex text names the pixel if it
        // fails.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xff) > (pixel & 0xff) + 60);
        // Freezing stops the preview and shows cameraImage; a second click resumes the preview and
        // hides it.
        assertFalse(mirror.previewRunning);
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, view(R.id.cameraImage).getVisibility());
        view(R.id.freezeImage).performClick();
        assertTrue(mirror.previewRunning);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.GONE, view(R.id.cameraImage).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atSetting2TheFrozenZoomedCentreIsMirroredAndTurnedLikeThePreview() {
        // Setting 2 is the 180-degree turn, as the rotate test maps 2 to 180; software zoom is
        // used so that the freeze itself crops the frame.
        prefs.edit().putString("rotation", "2").commit();
        start(false, Host.FRONT);
        ((VerticalSeekBar) view(R.id.zoomSeekBar)).setProgress(2);
        // A dark 320x240 frame whose top-left quarter is white.
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff000000);
        int[] white = new int[160];
        Arrays.fill(white, 0xffffffff);
        // Rows 0..119 each get 160 white pixels at x 0..159.
        for (int y = 0; y < 120; y++) picture.setPixels(white, 0, 160, 0, y, 160, 1);
        view(R.id.freezeImage).performClick();
        shadowOf(camera).invokePreviewCallback(Host.frame(picture, 128, 128));
        Bitmap frozen = mirror.frozenFrame;
        // Zoom step 2 keeps the centre half each way: 160x120 taken from x 80..239, y 60..179. The
        // white part in it is x 80..159, y 60..119, which is the crop's top-left 80x60 block.
        assertEquals(160, frozen.getWidth());
        assertEquals(120, frozen.getHeight());
        // Mirrored, then turned 180 degrees: the white quarter is now at the bottom left.
        assertTrue((frozen.getPixel(40, 90) & 0xff) > 200);
        assertTrue((frozen.getPixel(40, 30) & 0xff) < 50);
        assertTrue((frozen.getPixel(120, 90) & 0xff) < 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingTheFrozenFrameWritesAJpegThatTheGalleryButtonOpens() {
        start(true, Host.FRONT);
        // Before anything is saved, the gallery button has no image and only gives a toast.
        view(R.id.galleryBtn).performClick();
        assertEquals("No Image", ShadowToast.getTextOfLatestToast());
        Bitmap frozen = freeze();
        // Clicking the frozen image saves it and stores the path under last_image.
        view(R.id.cameraImage).performClick();
        String path = prefs.getString("last_image", "");
        assertTrue(path, path.matches(".*/picture_[\\d_]+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        int pixel = saved.getPixel(5, 5), expected = frozen.getPixel(5, 5);
        // JPEG is lossy, so blue, green and red (shifts 0, 8, 16) may each differ by up to 12;
        // alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) assertEquals(expected >> shift & 0xff, pixel >> shift & 0xff, 12);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mirror.getString(R.string.picture_saved)));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        view(R.id.galleryBtn).performClick();
        Intent open = shadowOf(mirror).getNextStartedActivity();
        assertEquals("file://" + path, open.getDataString());
    }

    @Test
    public void rotateCyclesTheRotationSettingAndRestartsThePreview() {
        start(true, Host.FRONT);
        // The setting starts at 1 (90 degrees) and each click adds one modulo 4, giving 2, 3, 0,
        // 1; the orientation is the setting times 90, and the preview runs again after every turn.
        int[] degrees = {180, 270, 0, 90};
        for (int i = 0; i < 4; i++) {
            view(R.id.rotateImage).performClick();
            assertEquals(String.valueOf((i + 2) % 4), prefs.getString("rotation", ""));
            assertEquals(degrees[i], shadowOf(camera).getDisplayOrientation());
            assertTrue(shadowOf(camera).isPreviewing());
        }
    }

    @Test
    public void effectsCycleTheCameraColourEffects() {
        start(true, Host.FRONT);
        // Each click moves the camera's colour effect to the next of mono, negative and none, then
        // round again.
        for (String effect : new String[]{"mono", "negative", "none", "mono"}) {
            view(R.id.effectsBtn).performClick();
            assertEquals(effect, camera.getParameters().getColorEffect());
        }
        controller.pause();
        start(false, Host.FRONT);
        view(R.id.effectsBtn).performClick();
        assertEquals("Effects are not available for your device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lightFramesHelpAndShutter() {
        // hide_frames_btn hides the frames button, yet performClick still acts on a gone view and
        // opens the grid.
        prefs.edit().putBoolean("hide_frames_btn", true).commit();
        start(true, Host.FRONT);
        assertEquals(View.GONE, view(R.id.frameBtn).getVisibility());
        view(R.id.lightImage).performClick();
        assertEquals(View.VISIBLE, view(R.id.lightFrame).getVisibility());
        view(R.id.lightImage).performClick();
        assertEquals(View.GONE, view(R.id.lightFrame).getVisibility());
        view(R.id.frameBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.framesGrid).getVisibility());
        view(R.id.helpBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.helpImage).getVisibility());
        view(R.id.helpBtn).performClick();
        assertEquals(View.GONE, view(R.id.helpImage).getVisibility());
        view(R.id.tabatooBtn).performClick();
        assertTrue(mirror.internalPause);
    }

    @Test
    public void controlsFadeAfterFiveSecondsAndButtonsTurnWithTheDevice() throws Exception {
        // The accelerometer is added before start() so the mirror finds one to listen to; the
        // pause and resume checks count that listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start(true, Host.FRONT);
        assertTrue(mirror.controlsVisible);
        // A real 5.5 s sleep: the controls hide after five seconds without a touch, and a touch on
        // the layout shows them again.
        Thread.sleep(5500);
        assertFalse(mirror.controlsVisible);
        view(R.id.mainLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 250, 0));
        assertTrue(mirror.controlsVisible);
        // Version check, 3 s after start: the served version 2 is newer than this app's 1.
        Host.idle();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Magnifier", shadowOf(upgrade).getTitle());

        // Gravity along -x reads as the device turned, giving orientationAngle -90; every child of
        // buttonsLayout then carries an animation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[]{-9.8f, 0, 0}).build());
        assertEquals(-90, mirror.orientationAngle);
        LinearLayout buttons = (LinearLayout) view(R.id.buttonsLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) assertNotNull(buttons.getChildAt(i).getAnimation());
        // Pausing removes the sensor listener, and resuming registers exactly one again.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void rateDialogComesPeriodicallyAndOnBack() {
        // A rate_counter of 5 before start makes the rate dialog appear at once.
        prefs.edit().putInt("rate_counter", 5).commit();
        start(true, Host.FRONT);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mirror.getString(R.string.please_rate), shadowOf(rate).getMessage());
        // The positive answer records clickedSendFeedback as 1 and opens the app's store page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, prefs.getInt("clickedSendFeedback", 0));
        assertEquals("market://details?id=com.magnify.lab", shadowOf(mirror).getNextStartedActivity().getDataString());

        // Reset to 0 before the back key, which is consumed and shows the dialog again; the
        // negative answer records -1 and finishes the screen, after which showRateDialog(false,
        // false) returns false.
        prefs.edit().putInt("clickedSendFeedback", 0).commit();
        assertTrue(mirror.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(-1, prefs.getInt("clickedSendFeedback", 0));
        assertTrue(mirror.isFinishing());
        assertFalse(mirror.showRateDialog(false, false));
    }

    @Test
    public void menuOpensTheMirrorSettings() {
        start(true, Host.BACK, Host.FRONT);
        // Any menu item, here id 0, opens Settings1.
        assertTrue(mirror.onOptionsItemSelected(new RoboMenuItem(0)));
        Intent open = shadowOf(mirror).getNextStartedActivity();
        assertEquals(Settings1.class.getName(), open.getComponent().getClassName());
        Settings1 settings = Robolectric.buildActivity(Settings1.class, open).setup().get();
        ListPreference cameras = (ListPreference) settings.findPreference("camera_in_use");
        // The camera list has one entry per facing given to Host.cameras, in the same order.
        assertArrayEquals(new CharSequence[]{"Back camera", "Front camera"}, cameras.getEntries());
        assertNotNull(settings.findPreference("set_brightness"));
    }

    @Test
    public void featuredAppsAreReadAndTheFirstMissingOneIsOfferedWhenTheStoreIsInFront() throws Exception {
        start(true, Host.FRONT);
        // Polls up to 200 times at 20 ms, 4 s in all, until both featured apps are read; the raw
        // list is kept in preferences, one package per line.
        for (int i = 0; i < 200 && mirror.featuredApps.size() < 2; i++) Thread.sleep(20);
        assertEquals(2, mirror.featuredApps.size());
        assertEquals("com.example.notes\ncom.example.flashlight\n", prefs.getString("featured_apps_raw_data", ""));
        // With the first app installed and the store's task in front, pause and stop must open the
        // store page of the first app not yet installed, the second one.
        shadowOf(mirror.getPackageManager()).installPackage(package_("com.example.notes"));
        ActivityManager.RunningTaskInfo store = new ActivityManager.RunningTaskInfo();
        store.baseActivity = new ComponentName("com.android.vending", "Store");
        shadowOf((ActivityManager) mirror.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(store));
        controller.pause().stop();
        assertEquals("market://details?id=com.example.flashlight", shadowOf(mirror).getNextStartedActivity().getDataString());
    }

    /**
     * A minimal PackageInfo for installPackage, with the name set on both the package and its
     * ApplicationInfo.
     */
    static android.content.pm.PackageInfo package_(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** Runs the version check against a version file of the test's own, as the timer would. */
    void check(String versionFile) throws Exception {
        // The running server is closed first so the new one, serving only the given text at
        // magnify_lab.3/index, can take the same port.
        servers.close();
        File root = Files.createTempDirectory("servers").toFile();
        new File(root, "magnify_lab.3").mkdirs();
        Files.write(new File(root, "magnify_lab.3/index").toPath(), versionFile.getBytes("UTF-8"));
        servers = FileServer.start(root, Integer.getInteger("http.proxyPort"));
        VersionChecker checker = new VersionChecker();
        // The callback is an inner class of this mirror, so results reach it; the fetch task runs
        // here on the test thread.
        checker.listener = mirror.new VersionCheckCallback();
        new VersionFetchTask(checker, mirror).run();
    }

    @Test
    public void versionCheckOffersPromosAtTheirIntervalAndAppliesSettings() throws Exception {
        start(true, Host.FRONT);
        // Version 1 is not newer than the app's, so no upgrade dialog shows; the notes line
        // carries the promo with a 3, and #onexit=false ends up as a stored setting.
        String file = "1|com.magnify.lab|-|Magnifier|Upgrade\ncom.example.notes|3|-|Get it|Later|Never|Notes|Keep notes.\n#onexit=false\n";
        prefs.edit().putInt("counter_com.example.notes", 2).commit();
        // With the counter at 2, the first check shows no promo and the second shows it.
        check(file);
        assertEquals("false", prefs.getString("onexit", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        check(file);
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notes", shadowOf(promo).getTitle());
        // After the negative answer records -1 for this promo, even a counter of 6 brings no
        // dialog.
        promo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(-1, prefs.getInt("clickedSuggestPromo_com.example.notes", 0));
        ShadowAlertDialog.reset();
        prefs.edit().putInt("counter_com.example.notes", 6).commit();
        check(file);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backReleasesTheCameraAndCloses() {
        start(true, Host.FRONT);
        // Back releases the camera, clears the field and finishes the screen.
        mirror.onBackPressed();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(mirror.camera);
        assertTrue(mirror.isFinishing());
    }
}
