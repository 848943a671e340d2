/*
 * Pixelates regions of an image that the user paints with the mouse. Left-button gestures add grid
 * squares and other buttons erase them, and the squares are collected in one Area kept in photo
 * space, independent of render size. For each render the area is mapped to pixels through toPixels
 * (the optional FilterGeometry transform, then a scale to the image size) and turned into block
 * indices, which blocks caches. paintSquares changes both the area and that cache, and renderImage
 * fills each square with the average colour beneath it. Older point lists are held in legacyPoints
 * and merged into the area by migrate once an image size is known.
 */
package net.milenix.filters;

import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.milenix.filterManager.EditableFilter;
import net.milenix.filterManager.FilterGeometry;
import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.PlacedOnPhoto;
import net.milenix.filterManager.Reorientable;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

public class RegionPixelateFilterPlugin extends BasicFilter implements EditableFilter, PlacedOnPhoto, Reorientable {

    private static final long serialVersionUID = 6592860195353596506L;

    /** The size of the pixels. */
    protected int pixelSize = 30;

    /** Control panel */
    protected transient RegionPixelateControl control;

    /**
     * When true, renderImage fills selected squares with solid yellow instead of their average
     * colour.
     */
    boolean debug = false;

    /** Selected area */
    private transient Area region = new Area();
    /**
     * Squares in the older grid format, read by setPoints and merged into region by migrate, which
     * then sets this back to null.
     */
    private Set<Point> legacyPoints;
    /**
     * Long side of the older model grid, used by migrate to scale stored points back to pixels.
     */
    static final int MODEL_MAX = 100;

    /** Converts the model from photo space to pixel space */
    private transient FilterGeometry geometry;

    /** Last position of the mouse while dragging */
    private transient Point lastPoint;

    /** Selected squares cache */
    private transient Set<Point> blocks;
    /**
     * Key of the blocks cache: blocks is reused only while the width, height, pixelSize and
     * geometry instance all equal these values.
     */
    private transient int blocksWidth;
    private transient int blocksHeight;
    private transient int blocksPixelSize;
    private transient FilterGeometry blocksGeometry;

    /**
     * Creates a new pixelate filter.
     */
    public RegionPixelateFilterPlugin() {
        name = Msg.getString(this, "filters.regionPixelate.name");
        shortName = Msg.getString(this, "filters.regionPixelate.shortName");
        icon = Icons.small("region-pixelate");
        author = "Kim Example";
        version = "2.0";
        description = Msg.getString(this, "filters.regionPixelate.description");
        category = FilterProperties.FilterCategory.FUN;
        prescale = false;
        postscale = true;
    }

    /**
     * Gets the control panel.
     * 
     * @return <code>RegionPixelateControl</code>
     * @see RegionPixelateControl
     */
    @Override
    public JPanel getControls() {
        // The panel is created lazily, and sync runs on every call so the slider shows the current
        // pixelSize, which migrate may have changed.
        if (control == null) {
            control = new RegionPixelateControl(this);
        }
        control.sync();
        return control;
    }

    /**
     * Getter for variable pixelSize.
     * 
     * @return int
     */
    public int getPixelSize() {
        return pixelSize;
    }

    /**
     * Setter for pixelSize.
     * 
     * @param pixelSize
     *            the new value of this property
     */
    public void setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    /** Tells the filter plug-in where this filter instance is placed on the photo */
    public void setPhotoGeometry(FilterGeometry g) {
        // The cache is cleared only when the geometry really changes, either to or from null or to
        // one that isSame reports as different, so passing an equal geometry again keeps the
        // cached squares.
        if (g != geometry && (g == null || !g.isSame(geometry))) {
            geometry = g;
            blocks = null;
        }
    }

    /** Reorient the model */
    public synchronized void reorient(AffineTransform t, Dimension before) {
        // Legacy points are merged using the size before the transform, because their grid was
        // laid out in the old orientation.
        if (legacyPoints != null && before != null) {
            migrate(before.width, before.height);
        }
        // Only the area needs transforming, since the squares are derived from it; geometry and
        // the cache are dropped so the next render rebuilds them.
        region = region.createTransformedArea(t);
        geometry = null;
        blocks = null;
    }

    /**
     * Maps pixel coordinates of a w by h image back into the region's photo space.
     */
    private AffineTransform pixelsToPhoto(int w, int h) {
        AffineTransform t = toPixels(w, h);
        try {
            return t.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // If the transform cannot be inverted, only the scale is undone and the geometry is
            // ignored; max(1, ...) prevents division by zero for an empty image.
            return AffineTransform.getScaleInstance(1.0d / max(1, w), 1.0d / max(1, h));
        }
    }

    private AffineTransform toPixels(int w, int h) {
        AffineTransform t = AffineTransform.getScaleInstance(w, h);
        if (geometry != null) {
            t.concatenate(geometry.getTransform());
        }
        return t;
    }

    /**
     * Side of one pixelation square in pixels, as pixelSize thousandths of the long side. With no
     * geometry, a 2000 by 1000 image and pixelSize 30 give 2000 * 30 / 1000 = 60. With geometry,
     * the long side is the photo's long side scaled by w / image width, so squares follow the
     * photo and not the render size. The result is never below 1.
     */
    double blockSide(int w, int h) {
        double longSide = max(w, h);
        if (geometry != null && geometry.getPhotoSize() != null) {
            Dimension p = geometry.getPhotoSize();
            Dimension i = geometry.getImageSize();
            longSide = (double) (max(p.width, p.height) * w) / i.width;
        }
        return max(1.0d, longSide * pixelSize / 1000d);
    }

    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        int w = bi.getWidth();
        int h = bi.getHeight();

        // An empty set means nothing is selected, so the input image is returned unchanged.
        Set<Point> squares = blocks(w, h);
        if (squares.isEmpty()) {
            return bi;
        }
        double b = blockSide(w, h);

        // The squares are drawn straight onto the given image, so the returned image is the same
        // object as the input.
        Graphics2D g = bi.createGraphics();
        try {
            for (Point p : squares) {
                // Both edges are rounded from the fractional side, so neighbouring squares share a
                // boundary without gaps or overlaps. With b = 2.5, square 1 runs from round(2.5) =
                // 3 to round(5.0) = 5. The right and bottom edges are clipped to the image.
                int x = (int) Math.round(p.x * b);
                int y = (int) Math.round(p.y * b);
                int x2 = min(w, (int) Math.round((p.x + 1) * b));
                int y2 = min(h, (int) Math.round((p.y + 1) * b));
                if (x2 > x && y2 > y) {
                    g.setColor(debug ? Color.yellow : getAverageColor(bi, x, y, x2 - x, y2 - y));
                    g.fillRect(x, y, x2 - x, y2 - y);
                }
            }
        } finally {
            g.dispose();
        }

        return bi;
    }

    /**
     * migrate runs first, so pending legacy points are part of the region before the cached
     * squares are checked or rebuilt.
     */
    private Set<Point> blocks(int w, int h) {
        migrate(w, h);
        if (blocks != null && blocksWidth == w && blocksHeight == h && blocksPixelSize == pixelSize && blocksGeometry == geometry) {
            return blocks;
        }
        Set<Point> found = new LinkedHashSet<>();
        if (!region.isEmpty() && w > 0 && h > 0) {
            // Only grid cells inside the region's bounds, clipped to the image, are tested, rather
            // than the whole image.
            Area a = region.createTransformedArea(toPixels(w, h));
            Rectangle2D r = a.getBounds2D().createIntersection(new Rectangle2D.Double(0, 0, w, h));
            double b = blockSide(w, h);
            // Each cell is shrunk by e on every side, so a region that only touches a cell's edge
            // does not select that cell.
            double e = 0.01d;
            for (int j = (int) floor(r.getMinY() / b); j * b < r.getMaxY(); j++) {
                for (int i = (int) floor(r.getMinX() / b); i * b < r.getMaxX(); i++) {
                    if (a.intersects(i * b + e, j * b + e, b - 2 * e, b - 2 * e)) {
                        found.add(new Point(i, j));
                    }
                }
            }
        }
        blocks = found;
        blocksWidth = w;
        blocksHeight = h;
        blocksPixelSize = pixelSize;
        blocksGeometry = geometry;
        return found;
    }

    /**
     * Gets the average color of an area in an image.
     * 
     * @param im
     *            the image to extract information from
     * @param xoff
     *            the x offset of the area to check
     * @param yoff
     *            the y offset of the area to check
     * @param w
     *            the width of the area
     * @param h
     *            the height of the area
     * @return the average color value in the area
     */
    private static Color getAverageColor(BufferedImage im, int xoff, int yoff, int w, int h) {
        // The area is clipped to the image, so squares at the right or bottom edge average only
        // their visible pixels.
        w = min(im.getWidth() - xoff, w);
        h = min(im.getHeight() - yoff, h);
        if (w > 0 && h > 0) {
            int[] pixels = im.getRGB(xoff, yoff, w, h, null, 0, w);
            long alpha = 0;
            long r = 0;
            long g = 0;
            long b = 0;
            for (int rgb : pixels) {
                // Each packed ARGB pixel is split into its four 8-bit channels, and each channel
                // is summed in a long so that large areas cannot overflow.
                alpha += ((rgb & 0xff000000) >>> 24);
                r += ((rgb & 0x00ff0000) >>> 16);
                g += ((rgb & 0x0000ff00) >>> 8);
                b += ((rgb & 0x000000ff));
            }
            // Integer division gives the truncated mean of each channel, alpha included.
            return new Color((int) (r / pixels.length), (int) (g / pixels.length), (int) (b / pixels.length), (int) (alpha / pixels.length));
        } else {
            return Color.black;
        }

    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        handleDrawing(e);
        // The position is stored after drawing, so the next drag event fills the line from here to
        // its own position.
        lastPoint = e.getPoint();
    }

    /** Clicking left should add squares, right mouse button should subtract */
    @Override
    public void mouseClicked(MouseEvent e) {
        handleDrawing(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Clearing the last point makes the next click or drag start a new stroke instead of
        // joining this one.
        lastPoint = null;
    }

    private void handleDrawing(MouseEvent e) {
        paintSquares(lastPoint, e.getPoint(), SwingUtilities.isLeftMouseButton(e));
        renderPreview();
    }

    /**
     * Uses the filter's width and height fields, so a render at that size must already have
     * happened for the squares to line up. Only squares whose state would change are collected;
     * when there are none, the region is left untouched.
     */
    void paintSquares(Point from, Point to, boolean add) {
        int w = width;
        int h = height;
        Set<Point> current = blocks(w, h);
        double b = blockSide(w, h);
        Set<Point> squares = new LinkedHashSet<>();
        forAllPoints(from, to, p -> {
            if (p.x >= 0 && p.y >= 0 && p.x < w && p.y < h) {
                Point s = new Point((int) floor(p.x / b), (int) floor(p.y / b));
                // With add true, only squares not yet selected are kept; with add false, only
                // selected ones, so repeated strokes add no duplicate geometry.
                if (current.contains(s) != add) {
                    squares.add(s);
                }
            }
        });
        if (squares.isEmpty()) {
            return;
        }
        Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO);
        for (Point s : squares) {
            // Squares are clipped at the right and bottom edges so the region never extends past
            // the image.
            path.append(new Rectangle2D.Double(s.x * b, s.y * b, min(b, w - (s.x * b)), min(b, h - (s.y * b))), false);
        }
        // Pixel rectangles are moved into photo space, so the stored region stays valid when the
        // render size changes.
        Area area = new Area(path).createTransformedArea(pixelsToPhoto(w, h));
        if (add) {
            region.add(area);
            // The cached set is updated in place to match the region, so later drag events see the
            // new state without a rebuild.
            current.addAll(squares);
        } else {
            region.subtract(area);
            current.removeAll(squares);
        }
    }

    /**
     * Visits the points between from and to by recursive halving, rounding each midpoint. From
     * (0,0) to (4,0) it visits (2,0), then (1,0) and (3,0), and stops when a midpoint equals an
     * end. Points may repeat, and callers collect them in a set.
     */
    private static void doForAllPoints(Point from, Point to, Consumer<Point> action) {
        Point middle = new Point((int) ((from.x + to.x) / 2d + 0.5d), (int) ((from.y + to.y) / 2d + 0.5d));
        action.accept(middle);
        if (!middle.equals(from) && !middle.equals(to)) {
            doForAllPoints(from, middle, action);
            doForAllPoints(middle, to, action);
        }
    }

    private static void forAllPoints(Point from, Point to, Consumer<Point> action) {
        // A click or the first drag event has no previous point, so only the current point is
        // used.
        if (from == null) {
            action.accept(to);
        } else {
            action.accept(to);
            doForAllPoints(from, to, action);
        }
    }

    /** Clear all pixelated squares. Called by the UI. */
    void reset() {
        // Clearing legacyPoints as well stops old saved squares from reappearing at the next
        // migrate.
        region = new Area();
        legacyPoints = null;
        blocks = null;
        renderPreview();
    }

    /** Returns the region as a set of polygons */
    public String getRegion() {
        // Writes polygons as "x,y x,y" separated by ';', from the move and line segments of the
        // area's outline; an empty region gives null.
        if (region.isEmpty()) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        double[] c = new double[6];
        for (PathIterator it = region.getPathIterator(null); !it.isDone();) {
            switch (it.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                if (buf.length() > 0) {
                    buf.append(';');
                }
                buf.append(c[0]).append(',').append(c[1]);
                break;
            case PathIterator.SEG_LINETO:
                buf.append(' ').append(c[0]).append(',').append(c[1]);
                break;
            }
            it.next();
        }
        return buf.toString();
    }

    /** Changes the region. */
    public void setRegion(String s) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO);
        if (s != null) {
            // Parses the getRegion format. A token without a comma is skipped, a polygon with at
            // least one point is closed, and null input gives an empty region.
            for (String polygon : s.split(";")) {
                boolean first = true;
                for (String xy : polygon.trim().split("\\s+")) {
                    int comma = xy.indexOf(',');
                    if (comma >= 0) {
                        double x = Double.parseDouble(xy.substring(0, comma));
                        double y = Double.parseDouble(xy.substring(comma + 1));
                        if (first) {
                            path.moveTo(x, y);
                            first = false;
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                }
                if (!first) {
                    path.closePath();
                }
            }
        }
        region = new Area(path);
        blocks = null;
    }

    /** Returns the legacy selected squares as a string */
    @Deprecated
    public String getPoints() {
        if (legacyPoints == null || legacyPoints.isEmpty()) {
            return null;
        }
        StringBuilder buf = new StringBuilder("[");
        for (Point p : legacyPoints) {
            if (buf.length() > 1) {
                buf.append(',');
            }
            buf.append('[').append(p.x).append(',').append(p.y).append(']');
        }
        return buf.append(']').toString();
    }

    /** Sets the legacy selected squares from a string */
    @Deprecated
    public void setPoints(String points) {
        // The set is created even for null input, so legacyPoints is non-null but empty; migrate
        // then clears it without changing the region.
        legacyPoints = new HashSet<>();
        if (points != null) {
            // Tokens are read two at a time as x and y. Reading stops at the end of the string or
            // at the first token that is not an integer, and a pair left incomplete is discarded.
            StringTokenizer tokens = new StringTokenizer(points, "[],");
            try {
                while (true) {
                    legacyPoints.add(new Point(Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim())));
                }
            } catch (NoSuchElementException | NumberFormatException ignored) {
            }
        }
        blocks = null;
    }

    // Migrates the legacy point list into the region
    private void migrate(int w, int h) {
        if (legacyPoints != null && w > 0 && h > 0) {
            Set<Point> points = legacyPoints;
            legacyPoints = null;
            // The older grid was MODEL_MAX units on the long side. For 1000 by 500 and pixelSize
            // 30, modelWidth = 100 and gridMax = 10 * 100 / 30 = 33, so point (50,20) maps to cell
            // (16,6) and then to pixel (484,181), with side 1000 / 33 = 30 plus one.
            int modelWidth = w > h ? MODEL_MAX : MODEL_MAX * w / h;
            int gridMax = 10 * modelWidth / max(1, pixelSize);
            if (points.isEmpty() || modelWidth <= 0 || gridMax <= 0) {
                return;
            }
            int side = w / gridMax;
            Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO);
            for (Point p : points) {
                Point rp = new Point((p.x * gridMax) / modelWidth, (p.y * gridMax) / modelWidth);
                int x = rp.x * w / gridMax;
                int y = rp.y * w / gridMax;
                path.append(new Rectangle2D.Double(x, y, min(side + 1, w - x), min(side + 1, h - y)), false);
            }
            region.add(new Area(path).createTransformedArea(pixelsToPhoto(w, h)));
            // b is the long side that blockSide uses. pixelSize is rescaled by max(w, h) / b so
            // that squares keep their old pixel size, which leaves it unchanged when there is no
            // geometry.
            double b = blockSide(w, h) * 1000d / pixelSize;
            pixelSize = max(1, (int) Math.round(pixelSize * max(w, h) / b));
            blocks = null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // region is transient, so its string form is written after the default fields, and
        // readObject must read it in this same order.
        out.defaultWriteObject();
        out.writeObject(getRegion());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Field initializers do not run on deserialization, so setRegion is what gives region a
        // value here; the other cache fields stay null and are rebuilt later.
        setRegion((String) in.readObject());
    }

    /** Override from EditableFilter */
    public boolean hasParts() {
        // Pending legacy points count as parts even before they have been merged.
        return !region.isEmpty() || (legacyPoints != null && !legacyPoints.isEmpty());
    }

    /** Override from EditableFilter */
    public boolean hasPartAt(double x, double y, int w, int h) {
        if (w > 0 && h > 0) {
            migrate(w, h);
            double b = blockSide(w, h);
            // x and y are pixel positions in a w by h image; floor division by the square side
            // gives the grid cell to look up.
            return blocks(w, h).contains(new Point((int) floor(x / b), (int) floor(y / b)));
        }
        return false;
    }

    /** Override from EditableFilter */
    public void selectPartAt(double x, double y, int width, int height) {
    }

}
