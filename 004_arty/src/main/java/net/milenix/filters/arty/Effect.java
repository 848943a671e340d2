package net.milenix.filters.arty;

import java.awt.image.BufferedImage;

import se.dradedex.milenix.JAFilter;
import se.dradedex.util.GraphicsUtilities;

/**
 * The effects the Arty filter paints with. Each works on the pixels of the whole image; none
 * leaves them as they are. Sizes of strokes follow the image size, so the preview and the full
 * image look alike.
 */
public enum Effect {
    none((src, dst) -> result(src, dst, pixels(src))),
    posterize(Effect::posterized),
    emboss(Effect::embossed),
    pencilSketch(Effect::sketched);

    /** Tones kept per colour channel by posterize. */
    private static final int LEVELS = 4;

    private final JAFilter filter;

    Effect(JAFilter filter) {
        this.filter = filter;
    }

    public JAFilter getFilter() {
        return filter;
    }

    private static int[] pixels(BufferedImage src) {
        return src.getRGB(0, 0, src.getWidth(), src.getHeight(), null, 0, src.getWidth());
    }

    private static BufferedImage result(BufferedImage src, BufferedImage dst, int[] argb) {
        if (dst == null) {
            dst = GraphicsUtilities.createEmptyImage(src);
        }
        dst.setRGB(0, 0, src.getWidth(), src.getHeight(), argb, 0, src.getWidth());
        return dst;
    }

    private static int gray(int rgb) {
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    /** The same alpha with gray value v (clamped to 0..255). */
    private static int grayPixel(int alpha, int v) {
        v = Math.max(0, Math.min(255, v));
        return alpha | v << 16 | v << 8 | v;
    }

    /** Each channel rounded to the nearest of LEVELS tones. */
    private static BufferedImage posterized(BufferedImage src, BufferedImage dst) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            int out = p[i] & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int level = Math.round(((p[i] >> shift) & 0xff) * (LEVELS - 1) / 255f);
                out |= Math.round(level * 255f / (LEVELS - 1)) << shift;
            }
            p[i] = out;
        }
        return result(src, dst, p);
    }

    /** Gray relief lit from the upper left: the difference of the brightness across each pixel. */
    private static BufferedImage embossed(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth(), h = src.getHeight();
        int d = Math.max(1, Math.max(w, h) / 400);
        int[] p = pixels(src);
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int before = p[Math.max(0, y - d) * w + Math.max(0, x - d)];
                int after = p[Math.min(h - 1, y + d) * w + Math.min(w - 1, x + d)];
                out[y * w + x] = grayPixel(p[y * w + x] & 0xff000000, 128 + 2 * (gray(before) - gray(after)));
            }
        }
        return result(src, dst, out);
    }

    /** Pencil lines: the gray image colour-dodged with its blurred negative, so only edges stay dark. */
    private static BufferedImage sketched(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth(), h = src.getHeight();
        int r = Math.max(2, Math.max(w, h) / 150);
        int[] p = pixels(src);
        int[] negative = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            negative[i] = 255 - gray(p[i]);
        }
        int[] blurred = blurRows(blurRows(negative, w, h, r), h, w, r);
        for (int i = 0; i < p.length; i++) {
            int base = 255 - negative[i];
            p[i] = grayPixel(p[i] & 0xff000000, blurred[i] >= 255 ? 255 : base * 255 / (255 - blurred[i]));
        }
        return result(src, dst, p);
    }

    /**
     * Averages each row of a w by h array over 2r+1 values (the edge values repeated) and returns
     * the result transposed (h by w), so two passes blur both ways.
     */
    private static int[] blurRows(int[] v, int w, int h, int r) {
        int[] out = new int[v.length];
        for (int y = 0; y < h; y++) {
            int row = y * w, sum = 0;
            for (int k = -r; k <= r; k++) {
                sum += v[row + Math.max(0, Math.min(w - 1, k))];
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = sum / (2 * r + 1);
                sum += v[row + Math.min(w - 1, x + r + 1)] - v[row + Math.max(0, x - r)];
            }
        }
        return out;
    }
}
