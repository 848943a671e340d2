// Stand-in of the MileNix host: a filter that follows a turn or mirror of the photo.
package net.milenix.filterManager;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

public interface Reorientable {
    /**
     * The photo was turned or mirrored by t, which maps fractions (0..1) of the photo before (of
     * size before, in pixels) to fractions of the photo after.
     */
    void reorient(AffineTransform t, Dimension before);
}
