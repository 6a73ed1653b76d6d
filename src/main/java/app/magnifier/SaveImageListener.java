package app.magnifier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendeto.magnifier.MyCollectionActivity;
import com.fendeto.magnifier.magnilite.cameraActivity;
import com.magnify.lab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Saves the dialog's image as a JPEG in the app's external files directory, passes it to the media
 * scanner, then opens the collection. When the file cannot be written, it says so and stays.
 */
public class SaveImageListener implements View.OnClickListener {

    public final cameraActivity activity;
    public final ImageView imageView;

    public SaveImageListener(final cameraActivity activity, final ImageView iv) {
        this.activity = activity;
        this.imageView = iv;
    }

    @Override
    public void onClick(View view) {

        // The copy is made from the drawing cache, so it matches what the view shows, including
        // the current filter. It is copied before the cache is disabled.
        imageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
        imageView.setDrawingCacheEnabled(false);

        File directory = activity.getApplicationContext().getExternalFilesDir(null);

        directory.mkdirs();
        // Names run from Image-0.jpg to Image-9999.jpg; a name already taken is drawn again, so no
        // earlier image is replaced.
        int number = (new Random()).nextInt(10000);
        String fileName = "Image-" + number + ".jpg";
        File file = new File(directory, fileName);
        while (file.exists()) {
            file = new File(directory, "Image-" + (new Random()).nextInt(10000) + ".jpg");
        }

        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Nothing is saved: the dialog stays open with its image.
            file.delete();
            Toast.makeText(activity.getApplicationContext(), R.string.picture_failed, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new ScanCompletedListener(activity));
        Toast.makeText(activity.getApplicationContext(), "Saved Magnified Image", Toast.LENGTH_SHORT)
                .show();
        this.activity.startActivity(new Intent(this.activity, MyCollectionActivity.class));
        activity.finish();

    }
}
