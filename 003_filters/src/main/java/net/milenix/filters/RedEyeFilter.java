package net.milenix.filters;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Takes the red out of a pupil. The red is followed from the centre outwards on rays to the edge of
 * the circle; a ray ends where more than maxGap pixels in a row are not red, so a highlight in the
 * pupil is bridged while the red of the skin around the eye is not reached. Each red pixel found
 * loses value1 of its excess red (the red above its green and blue) and is darkened by value2 times
 * its redness. All other pixels stay as they were.
 */
public class RedEyeFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private int x;
    private int y;
    private int radius;
    private int maxGap;
    private double value1 = 1.0;
    private double value2 = 0.5;

    /** Returns a copy of the image, the same size, with the red eye in the circle removed. */
    public BufferedImage filter(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getColorModel(), src.copyData(null), src.isAlphaPremultiplied(), null);
        int w = src.getWidth();
        int h = src.getHeight();
        int size = 2 * radius + 1;
        boolean[] red = new boolean[size * size];
        // Enough rays that neighbouring ones are less than a pixel apart at the edge.
        int rays = Math.max(8, (int) Math.ceil(4 * Math.PI * radius));
        for (int i = 0; i < rays; i++) {
            double a = 2 * Math.PI * i / rays;
            int gap = 0;
            for (int d = 0; d <= radius && gap <= maxGap; d++) {
                int dx = (int) Math.round(d * Math.cos(a));
                int dy = (int) Math.round(d * Math.sin(a));
                int px = x + dx;
                int py = y + dy;
                if (px < 0 || py < 0 || px >= w || py >= h) {
                    break;
                }
                if (isRed(src.getRGB(px, py))) {
                    red[(dy + radius) * size + dx + radius] = true;
                    gap = 0;
                } else {
                    gap++;
                }
            }
        }
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (red[(dy + radius) * size + dx + radius]) {
                    out.setRGB(x + dx, y + dy, correct(src.getRGB(x + dx, y + dy)));
                }
            }
        }
        return out;
    }

    /** Red clearly above green and blue. */
    static boolean isRed(int argb) {
        int r = (argb >> 16) & 0xff;
        int excess = r - Math.max((argb >> 8) & 0xff, argb & 0xff);
        return r > 40 && 3 * excess > r;
    }

    private int correct(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int excess = r - Math.max(g, b);
        double dark = Math.max(0, 1 - value2 * excess / r);
        r = channel((r - value1 * excess) * dark);
        return (argb & 0xff000000) | r << 16 | channel(g * dark) << 8 | channel(b * dark);
    }

    private static int channel(double v) {
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** The most pixels in a row that are not red, which the red is still followed across. */
    public void setMaxGap(int maxGap) {
        this.maxGap = maxGap;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }
}
