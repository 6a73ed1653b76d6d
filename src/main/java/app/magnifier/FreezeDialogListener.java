/*
 * Freezes the live preview: takes the current preview frame as a bitmap, publishes it in
 * BitmapHolder.bitmap, and shows it in a full-screen dialog with OCR, filter, save and resume
 * buttons. Filters always work from the captured frame, while saving reads whatever the image view
 * shows, so a filtered view is what gets saved.
 */
package app.magnifier;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.common.data.BitmapHolder;

import com.fendeto.magnifier.magnilite.cameraActivity;
import com.magnify.lab.R;

public final class FreezeDialogListener implements View.OnClickListener {
    public final cameraActivity activity;

    public FreezeDialogListener(cameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.freeze_magni);
        dialog.setTitle("Title...");
        ImageView imageView = dialog.findViewById(R.id.image);
        ImageButton saveButton = dialog.findViewById(R.id.save);
        ImageButton ocrButton = dialog.findViewById(R.id.ibOCR);
        // PreviewView.getBitmap returns null when the preview has no frame to give.
        Bitmap bitmap = activity.previewView.getBitmap();
        BitmapHolder.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);

        /*
            OCR button
         */
        ocrButton.setOnClickListener(new OcrClickListener(activity));

        /*
            Filter Button
         */
        final int[] filterState = new int[]{1};
        // A fresh counter per dialog, so each freeze starts the filter cycle at the first filter.
        dialog.findViewById(R.id.ibEffects).setOnClickListener(new FilterClickListener(filterState, imageView, bitmap));

        /*
            Save Button
         */
        saveButton.setOnClickListener(new SaveImageListener(activity, imageView));

        /*
            Resume Button
         */
        dialog.findViewById(R.id.resume).setOnClickListener(new ResumeDialogListener(activity, dialog));

        dialog.show();
    }
}
