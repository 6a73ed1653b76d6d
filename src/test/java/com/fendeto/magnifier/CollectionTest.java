/*
 * Robolectric tests for MyCollectionActivity and its list rows. Each test writes three real JPEGs,
 * two in the external files root and one in its Magnifier folder, then starts the activity and
 * forces a layout so that the rows exist. The rows are checked for name, path and thumbnail, and
 * their tap, share and delete actions are driven, with the popup menu and dialogs reached through
 * window and shadow lookups. The expected order, files 0 to 2, matches the activity's
 * root-then-Magnifier sorted listing.
 */
package com.fendeto.magnifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.magnify.lab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    MyCollectionActivity collection;
    RecyclerView list;
    /**
     * Kept in the order the list has to show them.
     */
    File[] files;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the roots it found in a static cache, while each test has its own folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Image-1 sorts before Image-2 in the root, and the Magnifier image comes last because
        // that folder is listed second.
        files = new File[]{new File(root, "Image-1.jpg"), new File(root, "Image-2.jpg"), new File(root, "Magnifier/Image-3.jpg")};
        for (File file : files) {
            // Creates the Magnifier folder needed by the third file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writing real JPEG data at quality 90 lets the thumbnail decode.
                Host.words().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        list = collection.findViewById(R.id.imageList);
        // RecyclerView binds rows only after measure and layout; 2000 px of height leaves room for
        // all three rows, so row() finds a holder for each.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
    }

    View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // make this throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsEverySavedImageWithNamePathAndThumbnail() throws Exception {
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(files[i].getName(), ((TextView) row(i).findViewById(R.id.tvName)).getText().toString());
            assertEquals(files[i].getAbsolutePath(), ((TextView) row(i).findViewById(R.id.tvPath)).getText().toString());
        }
        ImageView thumbnail = row(2).findViewById(R.id.ivThumbnail);
        // The thumbnail loads asynchronously; up to 200 polls 20 ms apart, about 4 s, run the main
        // looper between checks.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void tapOpensTheImageThroughTheFileProvider() {
        row(2).findViewById(R.id.clickableItem).performClick();
        Intent view = shadowOf(collection).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The authority has to match the app's FileProvider, and the URI path keeps the Magnifier
        // subfolder.
        assertEquals("com.magnify.lab.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("Magnifier/Image-3.jpg"));
        // Masking keeps only the read-grant bit, since other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Opens the row's popup menu and picks the item at the given place (0 Share, 1 Delete). */
    void menu(int position, int item) {
        row(position).findViewById(R.id.ivDots).performClick();
        // Running the looper lets the popup window appear before it is searched.
        Host.idle();
        // The popup is the newest window, so it is the last in the list.
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View view : Host.views(windows.get(windows.size() - 1))) {
            if (view instanceof ListView) {
                ((ListView) view).performItemClick(null, item, item);
                return;
            }
        }
        // Reached only when the newest window holds no ListView.
        fail("no popup menu");
    }

    @Test
    public void shareSendsTheImageThroughAChooser() {
        // Row 0, item 0 shares Image-1.
        menu(0, 0);
        Intent chooser = shadowOf(collection).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.magnify.lab.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("Image-1.jpg"));
    }

    @Test
    public void deleteAsksFirstAndYesRemovesFileAndRow() {
        menu(1, 1);
        // Answering no must keep both the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(files[1].exists());
        assertEquals(3, list.getAdapter().getItemCount());
        menu(1, 1);
        // The second time yes is chosen: only row 1's file is removed, the count goes from 3 to 2,
        // and the Magnifier image is left alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(files[1].exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(files[2].exists());
    }
}
