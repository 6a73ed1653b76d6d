/*
 * Takes the bitmap left in BitmapHolder, shows it, and runs Tesseract English recognition on a new
 * background thread. The result is posted back to the UI thread and shown trimmed, or the no-text
 * message appears when nothing was read. Before recognizing, languageData makes sure the English
 * traineddata file exists under the app's files folder, copying it from the assets the first time.
 */
package com.fendeto.magnifier.ocrscanner;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.data.BitmapHolder;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.magnify.lab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the text of the frozen frame (BitmapHolder.bitmap) and shows it under the frame.
 */
public class OcrCamActivity extends AppCompatActivity {

    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_cam);
        textView = findViewById(R.id.ocrText);
        // Reading the shared slot once into a local means a later write to BitmapHolder does not
        // change the frame used by this run.
        final Bitmap bitmap = BitmapHolder.bitmap;
        if (bitmap == null) {
            textView.setText(R.string.no_text);
            return;
        }
        ((ImageView) findViewById(R.id.ocrImage)).setImageBitmap(bitmap);
        textView.setText(R.string.reading_text);
        // Recognition can take a long time, so it runs off the UI thread; each onCreate starts a
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = recognize(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the UI thread, hence runOnUiThread; output
                        // made only of whitespace counts as no text.
                        textView.setText(text.trim().isEmpty() ? getString(R.string.no_text) : text.trim());
                    }
                });
            }
        }).start();
    }

    public String recognize(Bitmap bitmap) {
        TessBaseAPI api = new TessBaseAPI();
        try {
            // init takes the folder that contains "tessdata", which is why languageData returns
            // getFilesDir rather than the file; a false result becomes "" and the no-text message.
            if (!api.init(languageData().getPath(), "eng")) {
                return "";
            }
            api.setImage(bitmap);
            return api.getUTF8Text();
        } catch (IOException e) {
            // A failed asset copy also ends as "", so the screen shows the no-text message instead
            // of an error.
            return "";
        } finally {
            // end runs on every path, including the early return after a failed init, so the
            // native engine is always released.
            api.end();
        }
    }

    /**
     * The folder holding tessdata/eng.traineddata, copied once from the app's assets.
     */
    public File languageData() throws IOException {
        File data = new File(getFilesDir(), "tessdata/eng.traineddata");
        // The copy happens only when the file is missing, so later runs reuse the copy already on
        // disk.
        if (!data.isFile()) {
            data.getParentFile().mkdirs();
            try (InputStream in = getAssets().open("tessdata/eng.traineddata");
                 OutputStream out = new FileOutputStream(data)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return getFilesDir();
    }
}
