/*
 * On click, passes the MagnifierMain and the bitmap given at construction to the static
 * MagnifierMain.saveBitmap; the bitmap is fixed when the listener is made.
 */
package app.magnifier;

import android.graphics.Bitmap;
import android.view.View;

import com.fendeto.magnifier.magnilite.MagnifierMain;

public class BitmapShowListener implements View.OnClickListener{

    public final MagnifierMain main;
    public final Bitmap bitmap;

    public BitmapShowListener(final MagnifierMain main, final Bitmap bitmap) {
        this.main = main;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View view){
        MagnifierMain.saveBitmap(main, bitmap);
    }
}
