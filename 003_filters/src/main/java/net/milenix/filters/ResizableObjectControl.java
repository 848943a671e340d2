package net.milenix.filters;

/**
 * The part of a filter's controls that shows the object edited on the preview.
 */
public interface ResizableObjectControl {

    /** The preview's width in pixels, so the object's fractions can be shown as pixels. */
    void setObjectWidth(int width);

    /** The preview's height in pixels. */
    void setObjectHeight(int height);

    /** The object's place changed; the values are those handed to updateController. */
    void update(double x1, double y1, double x2, double y2);
}
