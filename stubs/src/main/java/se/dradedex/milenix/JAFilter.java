// Stand-in of the MileNix host: a pixel filter.
package se.dradedex.milenix;

import java.awt.image.BufferedImage;

public interface JAFilter {
    /** Filters src into dst, or into a new image when dst is null, and returns it. */
    BufferedImage filter(BufferedImage src, BufferedImage dst);
}
