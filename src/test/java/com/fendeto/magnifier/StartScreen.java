/*
 * Launches one screen, named by the screen system property and cameraActivity by default, through
 * a launcher intent with a back and a front camera, answers any permission request as granted, and
 * waits for start-up and version-check work. It then prints each named view with its class, text
 * and visibility, plus the message of each showing dialog, and saves a PNG of the decor view under
 * target/screens.
 */
package com.fendeto.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.FileServer;

/**
 * Starts one launcher screen as a user starts it: mvn test -Dtest=StartScreen -Dscreen=NAME, NAME
 * being cameraActivity, MagnifierMain or Mirror. The host has a back and a front camera; the
 * permissions the screen asks for are granted; the stand-in servers run. It prints the screen's
 * views and writes a picture of it to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "cameraActivity");
        // Mirror lives in the mirror package; any other name is looked up in magnilite, so an
        // unknown name fails at Class.forName.
        String type = screen.equals("Mirror") ? "mirror.Mirror" : "magnilite." + screen;
        FileServer servers = FileServer.start(new File("stubs/servers"), Integer.getInteger("http.proxyPort"));
        Host.cameras(true, Host.BACK, Host.FRONT);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.magnify.lab", "com.fendeto.magnifier." + type);
        // The class is loaded from the intent's component, so the screen receives the intent a
        // launcher would send.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Host.showSurfaces(activity); // the window's first draw, while the permission request is up
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // null means the screen asked for nothing; otherwise every requested permission is
        // answered as granted under the screen's own request code, since Robolectric never answers
        // by itself.
        if (asked != null) {
            Host.grantPermissions();
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        Host.idle();
        Thread.sleep(3500); // the mirror's version check
        Host.idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        for (View view : Host.views(root)) {
            // Views without an id and the content frame are skipped, and so are ids that have no
            // resource entry in the app.
            if (view.getId() == View.NO_ID || view.getId() == android.R.id.content) continue;
            String name;
            try {
                name = activity.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                continue;
            }
            // Text views show their text and other views their content description; null prints as
            // blank.
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.printf("%-20s %-28s %-30s %s%n", name, view.getClass().getSimpleName(), text == null ? "" : text,
                    view.isShown() ? "visible" : "hidden");
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are printed, each read as an AlertDialog.
            if (dialog.isShowing()) System.out.println("dialog: " + shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
        // The picture has the decor view's own size; the output folder is created when missing.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        servers.close();
    }
}
