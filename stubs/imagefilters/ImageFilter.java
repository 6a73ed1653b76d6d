/*
 * Replacement for the image filter library (not served here): eleven named filters, each
 * computed from the given bitmap's pixels into a new bitmap; the given bitmap is left unchanged.
 */
package imagefilters;

import android.graphics.Bitmap;

public final class ImageFilter {
    public enum Style { GOTHAM, GRAY, OIL, TV, INVERT, OLD, SHARPEN, LOMO, HDR, SOFT_GLOW, SKETCH }

    private ImageFilter() {
    }

    public static Bitmap apply(Bitmap source, Style style) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = new int[in.length];
        int[] blurred = style == Style.OIL || style == Style.HDR || style == Style.SOFT_GLOW
                ? blur(in, width, height, Math.max(1, Math.min(width, height) / 50)) : null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int r = red(in[i]), g = green(in[i]), b = blue(in[i]);
                int gray = luma(in[i]);
                switch (style) {
                    case GOTHAM: // cold, hard and nearly colourless
                        out[i] = rgb(contrast(gray * 0.8f + r * 0.2f, 1.6f),
                                contrast(gray * 0.8f + g * 0.2f, 1.6f), contrast(gray * 0.7f + b * 0.3f, 1.6f) + 30);
                        break;
                    case GRAY:
                        out[i] = rgb(gray, gray, gray);
                        break;
                    case OIL: // smoothed, in a few flat levels
                        out[i] = rgb(red(blurred[i]) / 48 * 48 + 24, green(blurred[i]) / 48 * 48 + 24,
                                blue(blurred[i]) / 48 * 48 + 24);
                        break;
                    case TV: // dark scan lines and a green cast
                        float line = y % 3 == 0 ? 0.4f : 1f;
                        out[i] = rgb(r * line * 0.8f, g * line + 20, b * line * 0.8f);
                        break;
                    case INVERT:
                        out[i] = rgb(255 - r, 255 - g, 255 - b);
                        break;
                    case OLD: // sepia
                        out[i] = rgb(r * 0.393f + g * 0.769f + b * 0.189f, r * 0.349f + g * 0.686f + b * 0.168f,
                                r * 0.272f + g * 0.534f + b * 0.131f);
                        break;
                    case SHARPEN:
                        out[i] = sharpen(in, width, height, x, y);
                        break;
                    case LOMO: // saturated, dark corners
                        float dx = (x - width / 2f) / width, dy = (y - height / 2f) / height;
                        float vignette = Math.max(0f, 1f - 2.2f * (dx * dx + dy * dy));
                        out[i] = rgb((gray + (r - gray) * 1.5f) * vignette, (gray + (g - gray) * 1.5f) * vignette,
                                (gray + (b - gray) * 1.5f) * vignette);
                        break;
                    case HDR: // local contrast lifted
                        out[i] = rgb(r + 2f * (r - red(blurred[i])), g + 2f * (g - green(blurred[i])),
                                b + 2f * (b - blue(blurred[i])));
                        break;
                    case SOFT_GLOW: // screen blend with a blurred copy
                        out[i] = rgb(screen(r, red(blurred[i])), screen(g, green(blurred[i])),
                                screen(b, blue(blurred[i])));
                        break;
                    case SKETCH: // dark edges on white
                        int edge = 255 - Math.min(255, 3 * edgeStrength(in, width, height, x, y));
                        out[i] = rgb(edge, edge, edge);
                        break;
                }
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Box blur, one pass across and one down. */
    private static int[] blur(int[] in, int width, int height, int radius) {
        return boxPass(boxPass(in, width, height, radius, 1, 0), width, height, radius, 0, 1);
    }

    private static int[] boxPass(int[] in, int width, int height, int radius, int stepX, int stepY) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int c = at(in, width, height, x + k * stepX, y + k * stepY);
                    r += red(c);
                    g += green(c);
                    b += blue(c);
                }
                int n = 2 * radius + 1;
                out[y * width + x] = rgb(r / n, g / n, b / n);
            }
        }
        return out;
    }

    private static int sharpen(int[] in, int width, int height, int x, int y) {
        int c = in[y * width + x];
        int[] n = {at(in, width, height, x - 1, y), at(in, width, height, x + 1, y),
                at(in, width, height, x, y - 1), at(in, width, height, x, y + 1)};
        int r = 5 * red(c), g = 5 * green(c), b = 5 * blue(c);
        for (int p : n) {
            r -= red(p);
            g -= green(p);
            b -= blue(p);
        }
        return rgb(r, g, b);
    }

    private static int edgeStrength(int[] in, int width, int height, int x, int y) {
        int c = luma(in[y * width + x]);
        return Math.abs(c - luma(at(in, width, height, x + 1, y))) + Math.abs(c - luma(at(in, width, height, x, y + 1)));
    }

    private static int at(int[] in, int width, int height, int x, int y) {
        return in[Math.max(0, Math.min(height - 1, y)) * width + Math.max(0, Math.min(width - 1, x))];
    }

    private static int luma(int c) {
        return (red(c) * 299 + green(c) * 587 + blue(c) * 114) / 1000;
    }

    private static float contrast(float channel, float amount) {
        return (channel - 128) * amount + 128;
    }

    private static float screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255f;
    }

    private static int red(int c) {
        return (c >> 16) & 0xff;
    }

    private static int green(int c) {
        return (c >> 8) & 0xff;
    }

    private static int blue(int c) {
        return c & 0xff;
    }

    private static int rgb(float r, float g, float b) {
        return 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
