/*
 * Serves as a base filter that paints the output image with a resizable outline on top and keeps
 * the outline's corner coordinates in X1, Y1, X2 and Y2. Every key and mouse event goes straight
 * to the ResizableObject, which handles the on-canvas interaction. updateController and
 * updateObject each store new corners, push them to only one side (the optional
 * ResizableObjectControl or the ResizableObject) and then re-render the preview. setPreviewImage
 * keeps the object and the control sized to the preview image.
 */
package net.milenix.filters;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class ResizableObjectPanel extends BasicFilter {
    private static final long serialVersionUID = -2109546799471864726L;
    protected ResizableObject resizableObject;
    protected ResizableObjectControl resizableObjectControl;
    /**
     * Corner coordinates shared by both update paths. The plain setters below change only these
     * fields; they do not notify the object or control and do not re-render.
     */
    protected double X1;
    protected double Y1;
    protected double X2;
    protected double Y2;
    /**
     * When false, paint draws only the output image, without the outline.
     */
    protected boolean showOutline = true;

    public ResizableObjectPanel() {
        name = "ResizableObjectPanel";
        author = "Alex Sample";
        version = "1.0";
        description = "This is just for inheriting for other filters. This is not applicable.";
        prescale = false;
        postscale = false;

        // The object is given a reference back to this panel. A replacement passed to
        // setResizableObject is not linked here.
        resizableObject = new ResizableObject();
        resizableObject.setParentPanel(this);
    }

    // Sets the image to be painted as the background image of the resizable
    // object panel.
    @Override
    public void setPreviewImage(BufferedImage bi) {
        // Width and height are read from the new image before the superclass sees it, so the
        // object and control are sized first. A null image fails at this line.
        width = bi.getWidth();
        height = bi.getHeight();
        resizableObject.setWidth(width);
        resizableObject.setHeight(height);
        // Nothing in this class assigns the control, so it stays null unless a subclass sets it,
        // and then this sizing step is skipped.
        if (resizableObjectControl != null) {
            resizableObjectControl.setObjectWidth(width);
            resizableObjectControl.setObjectHeight(height);
        }
        super.setPreviewImage(bi);
    }

    @Override
    public void paint(Graphics g) {
        // The outline is painted after the image at the same origin, so it appears on top.
        g.drawImage(outputImage, 0, 0, null);
        if (showOutline) {
            resizableObject.paint(g);
        }
    }

    public void setCursor(Cursor cursor) {
        // The cursor is routed to the filter manager. With no manager, setting does nothing and
        // getCursor returns null.
        if (filterManager != null) {
            filterManager.setCursor(cursor);
        }
    }

    public Cursor getCursor() {
        return filterManager != null ? filterManager.getCursor() : null;
    }

    // Stores the coordinates and passes them on to the control.
    public void updateController(double x1, double y1, double x2, double y2) {

        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;

        if (resizableObjectControl != null) {
            resizableObjectControl.update(x1, y1, x2, y2);
        }

        // Re-renders after every coordinate change, so callers of either update method need no
        // separate render.
        renderPreview();
    }

    // Stores the coordinates and passes them on to the resizable object.
    public void updateObject(double x1, double y1, double x2, double y2) {

        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;

        resizableObject.update(x1, y1, x2, y2);
        // Clears the object's initial flag once it has been given explicit coordinates.
        resizableObject.setInitial(false);

        renderPreview();
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // Each input handler forwards the event unchanged to the resizable object; the panel does
        // no hit testing of its own.
        resizableObject.keyPressed(event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        resizableObject.keyReleased(event);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        resizableObject.keyTyped(event);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        resizableObject.mouseClicked(event);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        resizableObject.mouseMoved(event);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        resizableObject.mouseDragged(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        resizableObject.mouseEntered(event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        resizableObject.mouseExited(event);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        resizableObject.mousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        resizableObject.mouseReleased(event);
    }

    /**
     * @return the showOutline
     */
    public boolean isShowOutline() {
        return showOutline;
    }

    /**
     * @param showOutline the showOutline to set
     */
    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }

    /**
     * @return the x1
     */
    public double getX1() {
        return X1;
    }

    /**
     * @param x1 the x1 to set
     */
    public void setX1(double x1) {
        X1 = x1;
    }

    /**
     * @return the y1
     */
    public double getY1() {
        return Y1;
    }

    /**
     * @param y1 the y1 to set
     */
    public void setY1(double y1) {
        Y1 = y1;
    }

    /**
     * @return the x2
     */
    public double getX2() {
        return X2;
    }

    /**
     * @param x2 the x2 to set
     */
    public void setX2(double x2) {
        X2 = x2;
    }

    /**
     * @return the y2
     */
    public double getY2() {
        return Y2;
    }

    /**
     * @param y2 the y2 to set
     */
    public void setY2(double y2) {
        Y2 = y2;
    }

    /**
     * @return the resizableObject
     */
    public ResizableObject getResizableObject() {
        return resizableObject;
    }

    /**
     * @param resizableObject the resizableObject to set
     */
    public void setResizableObject(ResizableObject resizableObject) {
        // Only the reference is swapped: the new object is not sized, not linked to this panel and
        // not repainted.
        this.resizableObject = resizableObject;
    }
}
