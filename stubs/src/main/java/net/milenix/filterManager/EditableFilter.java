// Stand-in of the MileNix host: a filter made of parts the user can pick on the photo.
package net.milenix.filterManager;

public interface EditableFilter {
    boolean hasParts();

    /** Whether a part lies at (x, y) of an image of width by height. */
    boolean hasPartAt(double x, double y, int width, int height);

    void selectPartAt(double x, double y, int width, int height);
}
