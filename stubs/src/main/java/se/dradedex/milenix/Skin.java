// Stand-in of the MileNix host: a skin whose settings screens the host shows.
package se.dradedex.milenix;

import javax.swing.JComponent;

public interface Skin {
    /** Builds the skin's settings screens for the window, which holds the album's engine. */
    JComponent createGui(SkinWindow window);
}
