// Stand-in of the MileNix host: the host's side of an open filter.
package net.milenix.filterManager;

import java.awt.Cursor;
import java.awt.image.BufferedImage;

public interface FilterManager {
    /** Shows the image as the filter's current preview. */
    void setGUIImage(BufferedImage image);

    void setCursor(Cursor cursor);

    Cursor getCursor();
}
