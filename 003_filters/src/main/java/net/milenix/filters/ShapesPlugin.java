package net.milenix.filters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.milenix.filterManager.FilterProperties;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * The Shapes filter: rectangles, ellipses, lines and arrows placed on the photo.
 *
 * <ul>
 * <li>An add button of the controls puts a shape in the middle and selects it.</li>
 * <li>Click a shape to select it, drag it to move it, drag a handle of the selected shape to
 * resize it. Right-click for the menu.</li>
 * <li>Arrow keys nudge the selected shape, with Shift by 10 pixels; Delete removes it; typing
 * writes into a rectangle or ellipse, Backspace takes the last character back.</li>
 * </ul>
 *
 * <p>The style panel ({@link ShapesControl}) shows and changes the selected shape, or, with none
 * selected, the style new shapes start with.
 *
 * @see ShapeItem
 */
public class ShapesPlugin extends BasicFilter {
    private static final long serialVersionUID = 1L;

    /** The shapes, the front one first. */
    private ArrayList<ShapeItem> shapes = new ArrayList<>();

    /** The style shown while no shape is selected. */
    private ShapeItem style = new ShapeItem();

    private transient ShapesControl shapesControl;
    private transient ShapeItem selected;
    /** Where the button went down, while a shape is moved or resized; else null. */
    private transient Point pressed;
    /** The selected shape's points when the button went down. */
    private transient double[] start;
    /** The handle being dragged, {which x, which y} (1 or 2 each), or null for a move. */
    private transient int[] handle;

    public ShapesPlugin() {
        name = Msg.getString(this, "filters.shapes.name");
        shortName = Msg.getString(this, "filters.shapes.shortName");
        icon = Icons.get(ShapesPlugin.class, "icons/shape-rectangle.svg", 16);
        author = "Milenix AB";
        version = "1.0";
        description = Msg.getString(this, "filters.shapes.description");
        category = FilterProperties.FilterCategory.BASIC;
        prescale = false;
        postscale = true;
    }

    /** Starts without a selection; the shapes stay, so a filter read back keeps its shapes. */
    @Override
    public void init() {
        selected = null;
        pressed = null;
    }

    /** The shapes, front first; the live list, which the XML encoder fills on reading. */
    public List<ShapeItem> getShapes() {
        return shapes;
    }

    public void setShapes(List<ShapeItem> shapes) {
        this.shapes = new ArrayList<>(shapes);
        if (!this.shapes.contains(selected)) {
            select(null);
        }
    }

    @Override
    public JPanel getControls() {
        if (shapesControl == null) {
            shapesControl = new ShapesControl(this);
        }
        return shapesControl;
    }

    // ------------------------------------------------------------------- style and selection

    ShapeItem getSelected() {
        return selected;
    }

    /** The selected shape, or the style new shapes take when none is. */
    ShapeItem shownStyle() {
        return selected != null ? selected : style;
    }

    void changeStyle(Consumer<ShapeItem> change) {
        change.accept(shownStyle());
        renderPreview();
    }

    private double reference() {
        // Without a preview yet, sizes are taken against a 1000 pixel image.
        return width > 0 ? ShapeItem.reference(width, height) : 1000;
    }

    /** A width or size in pixels of the preview, as the fraction a shape keeps. */
    double relativeLineWidth(int px) {
        return px / reference();
    }

    int lineWidthPx(ShapeItem s) {
        return (int) Math.round(s.getLineWidth() * reference());
    }

    int textSizePx(ShapeItem s) {
        return (int) Math.round(s.getTextSize() * reference());
    }

    void select(ShapeItem s) {
        selected = s;
        if (shapesControl != null) {
            shapesControl.sync();
        }
    }

    /** Adds a shape of the given type in the middle, in the shown style, and selects it. */
    void addShape(String type) {
        ShapeItem s = new ShapeItem();
        s.copyStyle(shownStyle());
        s.setType(type);
        // A square of three tenths of the shorter side; a line runs across it, up to the right.
        double side = .3 * (width > 0 ? Math.min(width, height) : 1);
        double w = width > 0 ? side / width : side, h = width > 0 ? side / height : side;
        if (s.isLine()) {
            s.setBounds(.5 - w / 2, .5 + h / 2, .5 + w / 2, .5 - h / 2);
        } else {
            s.setBounds(.5 - w / 2, .5 - h / 2, .5 + w / 2, .5 + h / 2);
        }
        shapes.add(0, s);
        select(s);
        renderPreview();
    }

    void delete(ShapeItem s) {
        int index = shapes.indexOf(s);
        if (index < 0) {
            return;
        }
        shapes.remove(index);
        // The shape that was behind the removed one is selected, or the last one.
        select(shapes.isEmpty() ? null : shapes.get(Math.min(index, shapes.size() - 1)));
        renderPreview();
    }

    /** Adds a copy of the selected shape in front, a little down and right. */
    void duplicate() {
        if (selected == null) {
            return;
        }
        ShapeItem c = selected.copy();
        double d = .03 * Math.min(width, height);
        moveBy(c, d / Math.max(1, width), d / Math.max(1, height));
        shapes.add(0, c);
        select(c);
        renderPreview();
    }

    void toFront() {
        if (selected != null && shapes.remove(selected)) {
            shapes.add(0, selected);
            renderPreview();
        }
    }

    void toBack() {
        if (selected != null && shapes.remove(selected)) {
            shapes.add(selected);
            renderPreview();
        }
    }

    /** Moves a shape by fractions of the image, as far as it stays inside. */
    private static void moveBy(ShapeItem s, double dx, double dy) {
        double[] p = points(s);
        dx = Math.max(-Math.min(p[0], p[2]), Math.min(1 - Math.max(p[0], p[2]), dx));
        dy = Math.max(-Math.min(p[1], p[3]), Math.min(1 - Math.max(p[1], p[3]), dy));
        s.setBounds(p[0] + dx, p[1] + dy, p[2] + dx, p[3] + dy);
    }

    private static double[] points(ShapeItem s) {
        return new double[]{s.getX1(), s.getY1(), s.getX2(), s.getY2()};
    }

    // ------------------------------------------------------------------------------- render

    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        Graphics2D g = bi.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Back to front, so the front shape is drawn last.
            for (int i = shapes.size() - 1; i >= 0; i--) {
                shapes.get(i).draw(g, bi.getWidth(), bi.getHeight());
            }
        } finally {
            g.dispose();
        }
        return bi;
    }

    /** Renders the preview with the selection frame and handles over it. */
    @Override
    public void renderPreview() {
        if (inputImage == null) {
            return;
        }
        BufferedImage out = renderImage(cloneBufferedImage(inputImage));
        if (selected != null) {
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke((float) unit()));
            g.setColor(SELECTION);
            if (!selected.isLine()) {
                g.draw(selected.box(width, height));
            }
            double r = 4 * unit();
            for (int[] k : handles(selected)) {
                double[] p = handlePoint(selected, k);
                Ellipse2D dot = new Ellipse2D.Double(p[0] - r, p[1] - r, 2 * r, 2 * r);
                g.setColor(Color.WHITE);
                g.fill(dot);
                g.setColor(SELECTION);
                g.draw(dot);
            }
            g.dispose();
        }
        outputImage = out;
        if (filterManager != null) {
            filterManager.setGUIImage(out);
        }
    }

    private static final Color SELECTION = new Color(0, 122, 255);

    /** Scale of the selection marks: 1 up to a 1000 pixel preview. */
    private double unit() {
        return Math.max(1, Math.max(width, height) / 1000.0);
    }

    /** A line has a handle at each end, a box at each corner. */
    private static int[][] handles(ShapeItem s) {
        return s.isLine() ? new int[][]{{1, 1}, {2, 2}} : new int[][]{{1, 1}, {2, 1}, {1, 2}, {2, 2}};
    }

    private double[] handlePoint(ShapeItem s, int[] k) {
        return new double[]{(k[0] == 1 ? s.getX1() : s.getX2()) * width, (k[1] == 1 ? s.getY1() : s.getY2()) * height};
    }

    // ---------------------------------------------------------------------- mouse and keys

    private int[] handleAt(Point p) {
        if (selected != null) {
            for (int[] k : handles(selected)) {
                double[] h = handlePoint(selected, k);
                if (p.distance(h[0], h[1]) <= 6 * unit()) {
                    return k;
                }
            }
        }
        return null;
    }

    private ShapeItem shapeAt(Point p) {
        for (ShapeItem s : shapes) {
            if (s.hit(p.x, p.y, width, height, 3 * unit())) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (inputImage == null || filterManager == null) {
            return;
        }
        int type = handleAt(e.getPoint()) != null ? Cursor.CROSSHAIR_CURSOR
                : shapeAt(e.getPoint()) != null ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR;
        filterManager.setCursor(Cursor.getPredefinedCursor(type));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (inputImage == null) {
            return;
        }
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            popup(e);
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        Component source = e.getComponent();
        // Focus is needed so that key events reach the preview.
        if (source != null && !source.isFocusOwner()) {
            source.requestFocusInWindow();
        }
        Point p = e.getPoint();
        handle = handleAt(p);
        if (handle == null) {
            select(shapeAt(p));
        }
        pressed = selected == null ? null : p;
        start = selected == null ? null : points(selected);
        renderPreview();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressed == null || selected == null) {
            return;
        }
        double dx = (e.getX() - pressed.x) / (double) width;
        double dy = (e.getY() - pressed.y) / (double) height;
        if (handle == null) {
            selected.setBounds(start[0], start[1], start[2], start[3]);
            moveBy(selected, dx, dy);
        } else {
            // The dragged corner or end follows the pointer inside the image; the others stay.
            double[] p = start.clone();
            int xi = handle[0] == 1 ? 0 : 2, yi = handle[1] == 1 ? 1 : 3;
            p[xi] = Math.max(0, Math.min(1, p[xi] + dx));
            p[yi] = Math.max(0, Math.min(1, p[yi] + dy));
            selected.setBounds(p[0], p[1], p[2], p[3]);
        }
        renderPreview();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressed = null;
        handle = null;
    }

    /** The platform's menu shortcut modifier (Ctrl, or Cmd on a Mac). */
    private static int shortcutMask() {
        try {
            return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        } catch (HeadlessException ex) {
            return InputEvent.CTRL_DOWN_MASK;
        }
    }

    /** Acts on a key for the selected shape; returns whether the key was used. */
    boolean handleKey(KeyEvent e) {
        ShapeItem s = selected;
        if (s == null) {
            return false;
        }
        boolean used = e.getID() == KeyEvent.KEY_TYPED ? typed(s, e) : e.getID() == KeyEvent.KEY_PRESSED && pressed(s, e);
        if (used) {
            e.consume();
        }
        return used;
    }

    private boolean typed(ShapeItem s, KeyEvent e) {
        char c = e.getKeyChar();
        if (s.isLine() || c < ' ' || c == KeyEvent.VK_DELETE || c == KeyEvent.CHAR_UNDEFINED
                || (e.getModifiersEx() & shortcutMask()) != 0 && !e.isAltDown()) {
            return false;
        }
        s.setText(s.getText() + c);
        renderPreview();
        return true;
    }

    private boolean pressed(ShapeItem s, KeyEvent e) {
        int code = e.getKeyCode();
        boolean shift = e.isShiftDown();
        if ((e.getModifiersEx() & shortcutMask()) != 0) {
            if (code == KeyEvent.VK_D) {
                duplicate();
            } else if (shift && code == KeyEvent.VK_F) {
                toFront();
            } else if (shift && code == KeyEvent.VK_B) {
                toBack();
            } else {
                return false;
            }
            return true;
        }
        String text = s.getText();
        switch (code) {
            case KeyEvent.VK_BACK_SPACE:
                // Backspace takes back what was typed; on a shape without text it deletes it.
                if (!s.isLine() && !text.isEmpty()) {
                    s.setText(text.substring(0, text.length() - 1));
                    renderPreview();
                    return true;
                }
                delete(s);
                return true;
            case KeyEvent.VK_DELETE:
                delete(s);
                return true;
            case KeyEvent.VK_ENTER:
                if (s.isLine()) {
                    return false;
                }
                s.setText(text + "\n");
                renderPreview();
                return true;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                int step = shift ? 10 : 1;
                int dx = code == KeyEvent.VK_LEFT ? -step : code == KeyEvent.VK_RIGHT ? step : 0;
                int dy = code == KeyEvent.VK_UP ? -step : code == KeyEvent.VK_DOWN ? step : 0;
                moveBy(s, dx / (double) Math.max(1, width), dy / (double) Math.max(1, height));
                renderPreview();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        handleKey(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        handleKey(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        handleKey(e);
    }

    /** The menu for the shape under the pointer, which it selects. */
    private void popup(MouseEvent e) {
        ShapeItem hit = shapeAt(e.getPoint());
        Component c = e.getComponent();
        if (hit == null || c == null || !c.isShowing()) {
            return;
        }
        select(hit);
        renderPreview();
        int i = shapes.indexOf(hit);
        JPopupMenu menu = new JPopupMenu();
        menu.add(item("filters.shapes.toFront", KeyEvent.VK_F, shortcutMask() | InputEvent.SHIFT_DOWN_MASK, i > 0, this::toFront));
        menu.add(item("filters.shapes.toBack", KeyEvent.VK_B, shortcutMask() | InputEvent.SHIFT_DOWN_MASK, i < shapes.size() - 1, this::toBack));
        menu.addSeparator();
        menu.add(item("filters.shapes.duplicate", KeyEvent.VK_D, shortcutMask(), true, this::duplicate));
        menu.add(item("filters.shapes.delete", KeyEvent.VK_DELETE, 0, true, () -> delete(hit)));
        menu.show(c, e.getX(), e.getY());
    }

    private JMenuItem item(String key, int code, int modifiers, boolean enabled, Runnable action) {
        JMenuItem item = new JMenuItem(Msg.getString(this, key));
        item.setAccelerator(KeyStroke.getKeyStroke(code, modifiers));
        item.setEnabled(enabled);
        item.addActionListener(e -> action.run());
        return item;
    }

    /** The style panel went away: any drag in progress ends. */
    void closed() {
        pressed = null;
        handle = null;
    }

    @Override
    public void dispose() {
        if (shapesControl != null) {
            shapesControl.dispose();
        }
        super.dispose();
    }
}
