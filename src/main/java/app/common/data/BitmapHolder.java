/*
 * One static slot shared between screens; it starts null and holds only the latest write.
 */
package app.common.data;

import android.graphics.Bitmap;

/**
 * Holds the last frozen frame, so that the text reader can read it.
 */
public class BitmapHolder {

    public static Bitmap bitmap;
}
