// Stand-in of the MileNix host: a filter that can map output points back to its input.
package net.milenix.filterManager;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public interface MapsPoints {
    /** The input size that gives an output of the given size. */
    Dimension inputSize(Dimension outputSize);

    /** The input point that ends up at (x, y) of an output of the given size. */
    Point2D toInput(double x, double y, Dimension outputSize);
}
