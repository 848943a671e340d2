package net.milenix.filters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * An object drawn over the preview, moved with the mouse and the arrow keys and resized by its
 * handles. Its place is kept as fractions (0..1) of the preview, the last pixel being 1, so it
 * fits the image at any size. This base is a box with the corners X1, Y1 and X2, Y2. Every change
 * is reported to the parent panel with updateController.
 */
public class ResizableObject implements Serializable, KeyListener, MouseListener, MouseMotionListener {
    private static final long serialVersionUID = 1L;

    /** The state of an object that is not the current one: no handles, a click picks it. */
    public static final int INACTIVE = 10;
    /** Half the size of a handle, in pixels. */
    protected static final int HANDLE = 4;

    protected double X1;
    protected double Y1;
    protected double X2;
    protected double Y2;
    /** The corners as drawn: ordered and inside the preview. */
    protected double OutX1;
    protected double OutY1;
    protected double OutX2;
    protected double OutY2;
    /** Not placed yet: the next press places it. */
    protected boolean initial = true;
    /** Dragging a corner keeps the proportions. */
    protected boolean keepDimension;
    /** The preview is rendered again when the part under the pointer changes. */
    protected boolean repaintOnCursorChange = true;
    protected Color color = Color.WHITE;
    protected ResizableObjectPanel parentPanel;
    protected String name;
    /** The preview's size in pixels. */
    protected int width;
    protected int height;
    protected int state;
    /** The part being dragged and the part under the pointer, as cursor types. */
    protected transient int part;
    protected transient int hover;
    private transient int lastX;
    private transient int lastY;
    private transient double ratio;

    static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /** Pixels per unit across; the last pixel is at 1. */
    protected double sx() {
        return Math.max(1, width - 1);
    }

    /** Pixels per unit down. */
    protected double sy() {
        return Math.max(1, height - 1);
    }

    /**
     * Orders and clamps the corners into OutX1..OutY2; with changeOriginal, X1..Y2 take them over.
     */
    protected void checkDimensions(boolean changeOriginal) {
        OutX1 = clamp(Math.min(X1, X2));
        OutX2 = clamp(Math.max(X1, X2));
        OutY1 = clamp(Math.min(Y1, Y2));
        OutY2 = clamp(Math.max(Y1, Y2));
        if (changeOriginal) {
            X1 = OutX1;
            X2 = OutX2;
            Y1 = OutY1;
            Y2 = OutY2;
        }
    }

    /** The outline in preview pixels. */
    protected Shape outline() {
        return new Rectangle2D.Double(OutX1 * sx(), OutY1 * sy(), (OutX2 - OutX1) * sx(), (OutY2 - OutY1) * sy());
    }

    /** The handles in preview pixels, each {x, y, cursor type}. */
    protected int[][] handles() {
        int x1 = (int) Math.round(OutX1 * sx());
        int x2 = (int) Math.round(OutX2 * sx());
        int y1 = (int) Math.round(OutY1 * sy());
        int y2 = (int) Math.round(OutY2 * sy());
        int xm = (x1 + x2) / 2;
        int ym = (y1 + y2) / 2;
        return new int[][] { { x1, y1, Cursor.NW_RESIZE_CURSOR }, { xm, y1, Cursor.N_RESIZE_CURSOR },
                { x2, y1, Cursor.NE_RESIZE_CURSOR }, { x2, ym, Cursor.E_RESIZE_CURSOR },
                { x2, y2, Cursor.SE_RESIZE_CURSOR }, { xm, y2, Cursor.S_RESIZE_CURSOR },
                { x1, y2, Cursor.SW_RESIZE_CURSOR }, { x1, ym, Cursor.W_RESIZE_CURSOR } };
    }

    /** The part at (x, y) as a cursor type: a handle, MOVE inside, DEFAULT elsewhere. */
    protected int partAt(int x, int y) {
        checkDimensions(false);
        for (int[] h : handles()) {
            if (Math.abs(x - h[0]) <= HANDLE && Math.abs(y - h[1]) <= HANDLE) {
                return h[2];
            }
        }
        return outline().contains(x, y) ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR;
    }

    /** Whether a placed object lies at (x, y) of the preview. */
    boolean contains(int x, int y) {
        return !initial && partAt(x, y) != Cursor.DEFAULT_CURSOR;
    }

    /** Places the object at (x, y); the drag that follows sizes it. */
    protected void create(int x, int y) {
        X1 = X2 = x / sx();
        Y1 = Y2 = y / sy();
        part = Cursor.SE_RESIZE_CURSOR;
    }

    /** Moves by dx, dy (fractions), staying inside the preview. */
    protected void move(double dx, double dy) {
        checkDimensions(false);
        dx = Math.max(-OutX1, Math.min(1 - OutX2, dx));
        dy = Math.max(-OutY1, Math.min(1 - OutY2, dy));
        X1 += dx;
        X2 += dx;
        Y1 += dy;
        Y2 += dy;
    }

    /** Drags the handle of the given cursor type to (x, y). */
    protected void resize(int handle, int x, int y) {
        boolean west = handle == Cursor.NW_RESIZE_CURSOR || handle == Cursor.W_RESIZE_CURSOR || handle == Cursor.SW_RESIZE_CURSOR;
        boolean east = handle == Cursor.NE_RESIZE_CURSOR || handle == Cursor.E_RESIZE_CURSOR || handle == Cursor.SE_RESIZE_CURSOR;
        boolean north = handle == Cursor.NW_RESIZE_CURSOR || handle == Cursor.N_RESIZE_CURSOR || handle == Cursor.NE_RESIZE_CURSOR;
        boolean south = handle == Cursor.SW_RESIZE_CURSOR || handle == Cursor.S_RESIZE_CURSOR || handle == Cursor.SE_RESIZE_CURSOR;
        if (west) {
            X1 = clamp(x / sx());
        } else if (east) {
            X2 = clamp(x / sx());
        }
        if (north) {
            Y1 = clamp(y / sy());
        } else if (south) {
            Y2 = clamp(y / sy());
        }
        // A corner keeps the proportions the box had when it was grabbed.
        if (keepDimension && ratio > 0 && (west || east) && (north || south)) {
            double h = Math.abs(X2 - X1) * sx() / ratio / sy();
            if (north) {
                Y1 = Y2 - h;
            } else {
                Y2 = Y1 + h;
            }
        }
    }

    /** Brings the drawn place up to date and reports the place to the panel. */
    protected void changed() {
        checkDimensions(false);
        if (parentPanel != null) {
            parentPanel.updateController(X1, Y1, X2, Y2);
        }
    }

    private void setCursor(int type) {
        if (parentPanel != null) {
            parentPanel.setCursor(Cursor.getPredefinedCursor(type));
        }
    }

    /** Sets the place; a box takes its two corners. */
    public void update(double x1, double y1, double x2, double y2) {
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;
        checkDimensions(false);
    }

    /** Draws the outline, thicker under the pointer, and the handles of the current object. */
    public void paint(Graphics g) {
        if (initial && part == Cursor.DEFAULT_CURSOR) {
            return;
        }
        checkDimensions(false);
        Graphics2D g2 = (Graphics2D) g.create();
        Shape s = outline();
        g2.setStroke(new BasicStroke(3));
        g2.setColor(new Color(0, 0, 0, 100));
        g2.draw(s);
        g2.setStroke(new BasicStroke(hover != Cursor.DEFAULT_CURSOR ? 2 : 1));
        g2.setColor(color);
        g2.draw(s);
        if (state != INACTIVE) {
            paintHandles(g2);
        }
        g2.dispose();
    }

    protected void paintHandles(Graphics g) {
        for (int[] h : handles()) {
            g.setColor(color);
            g.fillRect(h[0] - HANDLE, h[1] - HANDLE, 2 * HANDLE, 2 * HANDLE);
            g.setColor(Color.BLACK);
            g.drawRect(h[0] - HANDLE, h[1] - HANDLE, 2 * HANDLE, 2 * HANDLE);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (state == INACTIVE) {
            return;
        }
        checkDimensions(true);
        lastX = e.getX();
        lastY = e.getY();
        if (initial) {
            create(lastX, lastY);
        } else {
            part = partAt(lastX, lastY);
            ratio = Y2 > Y1 ? (X2 - X1) * sx() / ((Y2 - Y1) * sy()) : 0;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (part == Cursor.DEFAULT_CURSOR) {
            return;
        }
        if (part == Cursor.MOVE_CURSOR) {
            move((e.getX() - lastX) / sx(), (e.getY() - lastY) / sy());
        } else {
            resize(part, e.getX(), e.getY());
        }
        lastX = e.getX();
        lastY = e.getY();
        changed();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (part == Cursor.DEFAULT_CURSOR) {
            return;
        }
        part = Cursor.DEFAULT_CURSOR;
        initial = false;
        checkDimensions(true);
        changed();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int p = initial ? Cursor.CROSSHAIR_CURSOR : partAt(e.getX(), e.getY());
        if (state == INACTIVE && p != Cursor.DEFAULT_CURSOR) {
            p = Cursor.HAND_CURSOR;
        }
        if (p != hover) {
            hover = p;
            setCursor(p);
            if (repaintOnCursorChange && parentPanel != null) {
                parentPanel.renderPreview();
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hover = Cursor.DEFAULT_CURSOR;
        setCursor(Cursor.DEFAULT_CURSOR);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /** The arrow keys move the object by a pixel, with Shift by ten. */
    @Override
    public void keyPressed(KeyEvent e) {
        int c = e.getKeyCode();
        int step = e.isShiftDown() ? 10 : 1;
        int dx = c == KeyEvent.VK_LEFT ? -step : c == KeyEvent.VK_RIGHT ? step : 0;
        int dy = c == KeyEvent.VK_UP ? -step : c == KeyEvent.VK_DOWN ? step : 0;
        if (initial || state == INACTIVE || (dx == 0 && dy == 0)) {
            return;
        }
        move(dx / sx(), dy / sy());
        changed();
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    public void setParentPanel(ResizableObjectPanel parentPanel) {
        this.parentPanel = parentPanel;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isInitial() {
        return initial;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public double getX1() {
        return X1;
    }

    public void setX1(double x1) {
        X1 = x1;
    }

    public double getY1() {
        return Y1;
    }

    public void setY1(double y1) {
        Y1 = y1;
    }

    public double getX2() {
        return X2;
    }

    public void setX2(double x2) {
        X2 = x2;
    }

    public double getY2() {
        return Y2;
    }

    public void setY2(double y2) {
        Y2 = y2;
    }
}
