// Stand-in of the MileNix host: a filter that changes the size of the image it renders.
package se.dradedex.milenix;

import java.awt.Dimension;
import java.util.Map;

public interface ModifiesSize {
    /** The size of the output for an input of the given size. */
    Dimension getModifiedSize(Dimension input, Map hints);
}
