package net.milenix.filters;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Base panel for filters that edit several resizable objects over the preview. One of them is the
 * current object, which gets the key and mouse events; a press on another object makes that one
 * current, and a press on empty ground adds a new object there when emptyClickCreatesNewObject is
 * set. The objects are kept front to back in objectVector.
 */
public class MultipleResizableObjectPanel extends ResizableObjectPanel {
    private static final long serialVersionUID = 1L;

    protected Vector<ResizableObject> objectVector = new Vector<ResizableObject>();
    /** Suffix of the next object's name. */
    protected int counter;
    protected String namePrefix = "Object ";
    /** The object under the pointer, or the current one. */
    protected ResizableObject hoveredOverObject;
    protected boolean emptyClickCreatesNewObject;
    protected boolean applyFilter;
    protected MultipleResizableObjectControl multipleResizableObjectControl;

    /** Starts with the current object alone. */
    @Override
    public void init() {
        objectVector.clear();
        objectVector.add(resizableObject);
        hoveredOverObject = resizableObject;
    }

    @Override
    public void setPreviewImage(BufferedImage bi) {
        for (ResizableObject o : objectVector) {
            o.setWidth(bi.getWidth());
            o.setHeight(bi.getHeight());
        }
        super.setPreviewImage(bi);
    }

    /** Adds a new object in front and makes it current; the next press places it. */
    public void addObject() {
        ResizableObject o = new ResizableObject();
        o.setParentPanel(this);
        o.setWidth(width);
        o.setHeight(height);
        o.setName(namePrefix + counter++);
        objectVector.add(0, o);
        makeCurrent(o);
    }

    /** Removes the current object; the front one becomes current. */
    public boolean removeObject() {
        return remove(objectVector.indexOf(resizableObject));
    }

    public boolean removeObject(int index) {
        return remove(index);
    }

    public boolean removeObject(String name) {
        for (int i = 0; i < objectVector.size(); i++) {
            if (name != null && name.equals(objectVector.get(i).getName())) {
                return remove(i);
            }
        }
        return false;
    }

    private boolean remove(int index) {
        if (index < 0 || index >= objectVector.size()) {
            return false;
        }
        if (objectVector.remove(index) == resizableObject && !objectVector.isEmpty()) {
            makeCurrent(objectVector.get(0));
        }
        return true;
    }

    /**
     * Makes the object current. An unplaced current object is dropped, since it was never drawn.
     */
    protected void makeCurrent(ResizableObject object) {
        if (object == resizableObject) {
            return;
        }
        if (resizableObject.isInitial()) {
            objectVector.remove(resizableObject);
        }
        resizableObject.setState(ResizableObject.INACTIVE);
        object.setState(0);
        resizableObject = object;
        hoveredOverObject = object;
        if (multipleResizableObjectControl != null) {
            multipleResizableObjectControl.adjustResizableObject(object);
        }
    }

    /** The placed object at (x, y): the current one first, then front to back; else null. */
    protected ResizableObject objectAt(int x, int y) {
        if (objectVector.contains(resizableObject) && resizableObject.contains(x, y)) {
            return resizableObject;
        }
        for (ResizableObject o : objectVector) {
            if (o.contains(x, y)) {
                return o;
            }
        }
        return null;
    }

    /** Applies renderObject to each object, back to front. */
    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        for (int i = objectVector.size() - 1; i >= 0; i--) {
            bi = renderObject(objectVector.get(i), bi);
        }
        return bi;
    }

    /** Applies one object to the image; the base leaves the image as it is. */
    protected BufferedImage renderObject(ResizableObject object, BufferedImage bi) {
        return bi;
    }

    /** Draws the image and the objects, the current one on top. */
    @Override
    public void paint(Graphics g) {
        g.drawImage(outputImage, 0, 0, null);
        if (showOutline) {
            for (int i = objectVector.size() - 1; i >= 0; i--) {
                if (objectVector.get(i) != resizableObject) {
                    objectVector.get(i).paint(g);
                }
            }
            if (objectVector.contains(resizableObject)) {
                resizableObject.paint(g);
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        ResizableObject o = objectAt(event.getX(), event.getY());
        if (o == null) {
            o = resizableObject;
        }
        if (hoveredOverObject != null && hoveredOverObject != o) {
            hoveredOverObject.mouseExited(event);
        }
        hoveredOverObject = o;
        o.mouseMoved(event);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        ResizableObject o = objectAt(event.getX(), event.getY());
        if (o != null) {
            makeCurrent(o);
        } else if (emptyClickCreatesNewObject && !resizableObject.isInitial()) {
            addObject();
        }
        resizableObject.mousePressed(event);
    }

    @Override
    public void dispose() {
        setCursor(Cursor.getDefaultCursor());
        super.dispose();
    }

    public Vector<ResizableObject> getObjectVector() {
        return objectVector;
    }

    public void setObjectVector(Vector<ResizableObject> objectVector) {
        this.objectVector = objectVector;
    }
}
