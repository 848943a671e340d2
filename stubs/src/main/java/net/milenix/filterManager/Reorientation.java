// Stand-in of the MileNix host: what a turn or mirror of the photo does.
package net.milenix.filterManager;

import java.awt.geom.AffineTransform;

public final class Reorientation {
    private Reorientation() {
    }

    /** Whether width and height trade places (a quarter turn). */
    public static boolean swapsSides(AffineTransform t) {
        return Math.abs(t.getScaleX()) < 1e-9 && Math.abs(t.getScaleY()) < 1e-9;
    }

    /** Whether the transform mirrors (its determinant is negative). */
    public static boolean mirrors(AffineTransform t) {
        return t.getDeterminant() < 0;
    }

    /** The width and height that w by h has after the transform. */
    public static double[] size(AffineTransform t, double w, double h) {
        return swapsSides(t) ? new double[] { h, w } : new double[] { w, h };
    }

    /** A quarter turn clockwise, in fractions of the photo: (x, y) goes to (1 - y, x). */
    public static AffineTransform turnRight() {
        return new AffineTransform(0, 1, -1, 0, 1, 0);
    }

    /** A left-right mirror, in fractions of the photo: (x, y) goes to (1 - x, y). */
    public static AffineTransform mirror() {
        return new AffineTransform(-1, 0, 0, 1, 1, 0);
    }
}
