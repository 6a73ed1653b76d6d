/*
 * Cycles an image view through eleven filters and back to the original on repeated clicks. The
 * step counter lives in an int array shared with the creator, so it persists across clicks and
 * each new array starts a new cycle. Every filter is applied to the unmodified bitmap, so effects
 * replace each other rather than stacking.
 */
package app.magnifier;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import imagefilters.ImageFilter;

public final class FilterClickListener implements View.OnClickListener {
    /**
     * Single element, expected to start at 1; values 1 to 11 pick a filter and 12 means the
     * original comes next.
     */
    public final int[] state;

    public final ImageView imageView;

    public final Bitmap originalBitmap;

    public FilterClickListener(int[] state, ImageView imageView, Bitmap originalBitmap) {
        this.state = state;
        this.imageView = imageView;
        this.originalBitmap = originalBitmap;
    }

    @Override
    public final void onClick(View view) {
        switch (state[0]) {
            case 1:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.GOTHAM));
                break;
            case 2:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.GRAY));
                break;
            case 3:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.OIL));
                break;
            case 4:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.TV));
                break;
            case 5:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.INVERT));
                break;
            case 6:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.OLD));
                break;
            case 7:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.SHARPEN));
                break;
            case 8:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.LOMO));
                break;
            case 9:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.HDR));
                break;
            case 10:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.SOFT_GLOW));
                break;
            case 11:
                imageView.setImageBitmap(ImageFilter.apply(originalBitmap, ImageFilter.Style.SKETCH));
        }

        // Trace from 1: clicks show filters for 1 to 11, leaving 12; the twelfth click matches no
        // case, resets to 1 and restores the original, so one cycle is twelve clicks.
        if (state[0] < 12) {
            ++state[0];
        } else {
            state[0] = 1;
            imageView.setImageBitmap(originalBitmap);
        }

    }
}
