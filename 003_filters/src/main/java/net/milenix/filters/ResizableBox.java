package net.milenix.filters;

/**
 * A box drawn over the preview, with the corners X1, Y1 and X2, Y2 as fractions of the preview.
 * Setting a corner also brings the box as drawn up to date, so a box whose corners are set one by
 * one (as a decoded bean is) is drawn where they say.
 */
public class ResizableBox extends ResizableObject {
    private static final long serialVersionUID = 1L;

    public ResizableBox() {
    }

    /** A box for a preview of the given size in pixels. */
    public ResizableBox(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setX1(double x1) {
        super.setX1(x1);
        checkDimensions(false);
    }

    @Override
    public void setY1(double y1) {
        super.setY1(y1);
        checkDimensions(false);
    }

    @Override
    public void setX2(double x2) {
        super.setX2(x2);
        checkDimensions(false);
    }

    @Override
    public void setY2(double y2) {
        super.setY2(y2);
        checkDimensions(false);
    }
}
