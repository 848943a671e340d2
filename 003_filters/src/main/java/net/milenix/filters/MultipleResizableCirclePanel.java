package net.milenix.filters;

/**
 * Base panel for filters that edit several circles over the preview.
 */
public class MultipleResizableCirclePanel extends MultipleResizableObjectPanel {
    private static final long serialVersionUID = 1L;

    /** The current circle. */
    protected ResizableCircle resizableCircle;
    protected MultipleResizableCircleControl multipleResizableCircleControl;

    @Override
    protected void makeCurrent(ResizableObject object) {
        super.makeCurrent(object);
        if (object instanceof ResizableCircle) {
            resizableCircle = (ResizableCircle) object;
        }
    }
}
