/*
 * Replacement for tess-two's TessBaseAPI (its native libraries load on Android only): the members
 * this app calls, handing the recognition on to tess4j over the machine's libtesseract.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {
    private final Tesseract tesseract = new Tesseract();
    private BufferedImage image;

    /** dataPath is the folder that holds tessdata/LANGUAGE.traineddata. */
    public boolean init(String dataPath, String language) {
        File tessdata = new File(dataPath, "tessdata");
        tesseract.setDatapath(tessdata.getPath());
        tesseract.setLanguage(language);
        // Gives false when the traineddata file is missing, where tess-two throws an
        // IllegalArgumentException if the folder lacks tessdata.
        return new File(tessdata, language + ".traineddata").isFile();
    }

    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    public String getUTF8Text() {
        try {
            return tesseract.doOCR(image);
        } catch (TesseractException e) {
            throw new IllegalStateException(e);
        }
    }

    public void end() {
        image = null;
    }
}
