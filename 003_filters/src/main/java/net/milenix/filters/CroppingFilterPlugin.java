package net.milenix.filters;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.Timer;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.filterManager.MapsPoints;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;
import net.milenix.filterManager.StatefulFilter;
import net.milenix.filterManager.TrackpadGestures;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.MileNixColor;
import se.dradedex.milenix.ModifiesSize;
import se.dradedex.milenix.Msg;

/**
 * Crops a rectangular region of the source image, optionally rotated by an
 * arbitrary angle.
 */
public class CroppingFilterPlugin extends BasicFilter implements ModifiesSize, MapsPoints, StatefulFilter, TrackpadGestures, Reorientable {

    private static final long serialVersionUID = -6690447553047905588L;

    /** Maximum straightening angle, in degrees. */
    static final double MAX_ANGLE = 45;

    // All coordinates are fractions (0..1) of the source image.
    // The angle rotates the crop region in the source image.
    private double x1 = 0;
    private double y1 = 0;
    private double x2 = 1;
    private double y2 = 1;
    private double angle = 0;


    // Live crop state in source-image coordinates: center and size.
    private transient double cx, cy, cw, ch;


    /** Straightening angle in radians. */
    private transient double theta;

    // The view: the source image is drawn with the view transform, so the
    // crop (a fixed rectangle around its center) moves over a stationary
    // image. Rotation always happens around the crop, never an image corner.

    /** Source point at the center of the view. */
    private transient double vx, vy;

    /** Zoom at which the image is shown. */
    private transient double vs;

    /** Fixed aspect ratio (width/height), or 0 if no constraint. */
    private transient double ratio;

    /** Crop to rotate from while straightening with slider or gesture. */
    private transient double[] straightenBase;

    /** The controls panel, created on demand. */
    private transient CropControl control;

    /** Whether a preview image has been set. */
    private transient boolean ready;


    /** Grid drawn while the crop is being manipulated. */
    private enum Grid { NONE, THIRDS, FINE }

    /** The grid to draw. */

    private transient Grid grid = Grid.NONE;

    /** Composition overlays drawn over the crop. */
    enum Guide {
        NONE("guideNone"),
        THIRDS("guideThirds"),
        GRID("guideGrid"),
        DIAGONAL("guideDiagonal"),
        GOLDEN_RATIO("golden"),
        GOLDEN_SPIRAL("guideSpiral");

        final String key;

        Guide(final String key) {
            this.key = key;
        }
    }


    /** Where the guide choice is remembered between crops. */
    private static final Preferences PREFS = Preferences.userNodeForPackage(CroppingFilterPlugin.class);

    /** Preference key for the guide. */
    private static final String GUIDE_PREF = "cropGuide";

    /** Preference key for how the spiral is oriented. */
    private static final String SPIRAL_PREF = "cropSpiralTurn";

    /**
     * The chosen guide, shared by all instances.
     */

    private static Guide chosenGuide = loadGuide();

    private static Guide loadGuide() {
        try {
            // A stored name that is no longer a guide falls back to thirds.
            return Guide.valueOf(PREFS.get(GUIDE_PREF, Guide.THIRDS.name()));
        } catch (final IllegalArgumentException ex) {
            return Guide.THIRDS;
        }
    }

    /** Which way the golden spiral is turned: bit 0 mirrors it, bit 1 flips it. */

    private static int spiralTurn = Math.floorMod(PREFS.getInt(SPIRAL_PREF, 0), 4);

    /** The crop that can be reused on the next image. */
    private static Object lastStored;

    /** The ratio the stored crop had. */
    private static double lastRatio;

    /** The image the stored crop belongs to, as width/height. */
    private static double lastImageRatio;

    /** The two buffers the image is rendered into, so no frame allocates. */
    private transient BufferedImage[] buffers;

    /** The buffer the next frame goes into. */
    private transient int nextBuffer;

    /** True while the image is being manipulated, so it's drawn fast. */
    private transient boolean interactive;


    /**
     * Crops the image.
     */
    public CroppingFilterPlugin() {
        super();

        name = Msg.getString(this, "filters.cropping.name");
        shortName = Msg.getString(this, "filters.cropping.shortName");
        icon = Icons.small("crop");
        author = "Example Imaging Ltd";
        version = "2.0";
        description = Msg.getString(this, "filters.cropping.description");
        category = FilterProperties.FilterCategory.BASIC;
        prescale = true;
        postscale = false;
    }


    public JPanel getControls() {
        if (control == null) {
            control = new CropControl(this);
        }
        return control;
    }


    /**
     * The overlay shown over the crop.
     *
     * @return The chosen guide.
     */

    static Guide guide() {
        return chosenGuide;
    }


    /**
     * Shows another overlay, and remembers the choice.
     *
     * @param guide The new overlay.
     */

    void chooseGuide(final Guide guide) {
        // Static and kept in preferences, so every crop filter shows the same guide.
        chosenGuide = guide;
        PREFS.put(GUIDE_PREF, guide.name());
        if (control != null) {
            control.guideChanged();
        }
        if (ready) {
            renderPreview();
        }
    }


    /**
     * Shows the next overlay, for trying the others with one key.
     */

    void nextGuide() {
        final Guide[] all = Guide.values();
        // Wraps from the last guide back to NONE.
        chooseGuide(all[(chosenGuide.ordinal() + 1) % all.length]);
    }


    /**
     * Cycles the golden spiral through its four mirrored and flipped
     * orientations, and remembers the choice.
     */

    void turnSpiral() {
        spiralTurn = (spiralTurn + 1) % 4;
        PREFS.putInt(SPIRAL_PREF, spiralTurn);
        if (ready) {
            renderPreview();
        }
    }

    /* Bean properties for the filter pipeline. */

    public double getX1() { return x1; }
    public void setX1(final double x1) { this.x1 = x1; }
    public double getY1() { return y1; }
    public void setY1(final double y1) { this.y1 = y1; }
    public double getX2() { return x2; }
    public void setX2(final double x2) { this.x2 = x2; }
    public double getY2() { return y2; }
    public void setY2(final double y2) { this.y2 = y2; }
    public double getAngle() { return angle; }
    /**
     * Only the angle is clamped. The edge fractions are stored as given.
     */
    public void setAngle(final double angle) { this.angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle)); }

    /**
     * Gets a reference to the resizable box, to be used for making cropping
     * selections on top of the rendered image.
     *
     * @return The reference to the resizable box.
     */
    public ResizableBox getResizableBox() {
        return new ResizableBox();
    }

    /**
     * {@inheritDoc}
     */
    public BufferedImage renderImage(final BufferedImage bi) {
        final int w = bi.getWidth();
        final int h = bi.getHeight();
        // With no angle, a plain subimage is returned. Clamping keeps it at least one pixel and
        // inside the image. For example, w = 1000, x1 = 0.25 and x2 = 0.75 give x = 250 and width
        // 500.
        if (Math.abs(angle) < 1e-9) {
            final int x = clamp((int) (x1 * w), 0, w - 1);
            final int y = clamp((int) (y1 * h), 0, h - 1);
            final int cwid = clamp((int) ((x2 - x1) * w), 1, w - x);
            final int chei = clamp((int) ((y2 - y1) * h), 1, h - y);
            return bi.getSubimage(x, y, cwid, chei);
        }

        final Dimension size = getModifiedSize(new Dimension(w, h), null);
        // getModifiedSize truncates and can give 0 for a thin crop, so each side is held at one
        // pixel.
        final int ow = Math.max(1, size.width);
        final int oh = Math.max(1, size.height);
        // An alpha channel is kept only if the source has one. Output corners outside the rotated
        // source stay empty.
        final BufferedImage out = new BufferedImage(ow, oh, bi.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Map the center of the crop to the center of the output image,
            // with the angle applied around that point.
            g.translate(ow / 2.0, oh / 2.0);
            g.rotate(Math.toRadians(angle));
            g.translate(-(x1 + x2) / 2.0 * w, -(y1 + y2) / 2.0 * h);
            g.drawImage(bi, 0, 0, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    public Dimension getModifiedSize(final Dimension dimension,final Map hints) {
        // The output is the crop fractions times the input size, truncated. For example, 0.5 of
        // 1001 gives 500. The angle doesn't change the size.
        return new Dimension((int)((x2-x1)*dimension.getWidth()), (int)((y2-y1)*dimension.getHeight()));
    }

    public Dimension inputSize(final Dimension outputSize) {
        // This inverts getModifiedSize. An output 500 wide with x2 - x1 = 0.5 needs about 1000
        // input pixels. The 1e-9 floor avoids dividing by zero for an empty crop.
        return new Dimension((int) Math.round(outputSize.width / Math.max(1e-9, x2 - x1)),
                (int) Math.round(outputSize.height / Math.max(1e-9, y2 - y1)));
    }

    public Point2D toInput(final double x, final double y, final Dimension outputSize) {
        final Dimension in = inputSize(outputSize);
        final double scaleX = in.width;
        final double scaleY = in.height;

        // Undo the output rotation to get back to (unrotated, centered) output space.
        final double rad = Math.toRadians(-angle);
        final double dx = x - outputSize.width / 2.0;
        final double dy = y - outputSize.height / 2.0;
        return new Point2D.Double(
            dx * Math.cos(rad) - dy * Math.sin(rad) + (x1 + x2) / 2.0 * scaleX,
            dx * Math.sin(rad) + dy * Math.cos(rad) + (y1 + y2) / 2.0 * scaleY);
    }


    private static int clamp(final int v, final int min, final int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * {@inheritDoc}
     */
    public void setPreviewImage(final BufferedImage bi) {
        inputImage = bi;
        width = bi.getWidth();
        height = bi.getHeight();

        // The stored fractions are converted to pixels of the preview image,
        // guarding against degenerate sizes.
        cx = (x1 + x2) / 2.0 * width;
        cy = (y1 + y2) / 2.0 * height;
        cw = Math.max(1, (x2 - x1) * width);
        ch = Math.max(1, (y2 - y1) * height);

        theta = Math.toRadians(angle);
        // If the stored crop doesn't fit, clamp its center into the image and
        // shrink it about that center until it does.
        if (!fits(cx, cy, cw, ch, theta)) {
            cx = Math.max(0, Math.min(width, cx));
            cy = Math.max(0, Math.min(height, cy));
            final double k = fitScale(cx, cy, cw, ch, theta);
            cw *= k;
            ch *= k;
        }
        // The ratio is worked out from the final crop size. A crop with the image's own ratio,
        // such as the whole image, starts locked to that ratio.
        ratio = ownRatio();
        straightenBase = null;
        ready = true;

        // Start with the view at rest.
        final double[] rest = restView();
        vx = rest[0];
        vy = rest[1];
        vs = rest[2];

        if (control != null) {
            control.sync();
        }
        renderPreview();
    }


    /**
     * Puts the live crop back into the filter's own coordinate fractions.
     */
    private void commit() {
        // For example, width 1000, cx 500 and cw 400 give x1 = 0.3 and x2 = 0.7.
        x1 = (cx - cw / 2.0) / width;
        x2 = (cx + cw / 2.0) / width;
        y1 = (cy - ch / 2.0) / height;
        y2 = (cy + ch / 2.0) / height;
        angle = Math.toDegrees(theta);
        if (control != null) {
            control.modifiedChanged();
        }
    }


    /**
     * {@inheritDoc}
     */
    public void stored() {
        // Static, so the crop stored by one filter instance is offered to every later one.
        lastStored = state();
        lastRatio = ratio;
        lastImageRatio = imageRatio();
    }


    /**
     * Whether the last crop could be used for this image.
     *
     * @return Whether there is a crop that is safe to use here.
     */

    boolean canUseLast() {
        // The last crop is offered only for images whose width/height is within 1% of the one it
        // was stored for.
        return lastStored != null && ready && Math.abs(lastImageRatio / imageRatio() - 1) < 0.01;
    }


    /**
     * Redoes the last stored crop, or does nothing if it doesn't fit this
     * image.
     */

    void useLast() {
        if (!canUseLast()) {
            return;
        }
        finishAnimation();
        restore(lastStored);
        // setPreviewImage turns the restored fractions back into a live crop but recomputes the
        // ratio, so the stored ratio is put back after it.
        setPreviewImage(inputImage);
        ratio = lastRatio;
        if (control != null) {
            control.sync();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNeutral() {
        return !isModified();
    }

    /**
     * {@inheritDoc}
     */
    public Object state() {
        // Values are rounded to six decimals, so 0.33333333 becomes 0.333333.
        return List.of(round(x1), round(y1), round(x2), round(y2), round(angle));
    }

    private static double round(final double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /**
     * {@inheritDoc}
     */
    public void restore(final Object state) {
        // Expects five numbers in the order state() writes them: x1, y1, x2, y2, angle. The angle
        // here is not clamped as setAngle clamps it.
        final List<?> s = (List<?>) state;
        x1 = ((Number) s.get(0)).doubleValue();
        y1 = ((Number) s.get(1)).doubleValue();
        x2 = ((Number) s.get(2)).doubleValue();
        y2 = ((Number) s.get(3)).doubleValue();
        angle = ((Number) s.get(4)).doubleValue();
    }

    /**
     * {@inheritDoc}
     */
    public void continueFrom(final MileNixImageFilter previous) {
        // A ratio is carried over only into an unmodified crop with a preview, and only from
        // another crop filter.
        if (!(previous instanceof CroppingFilterPlugin) || !ready || isModified()) {
            return;
        }
        final CroppingFilterPlugin p = (CroppingFilterPlugin) previous;
        // Ratios that merely belong to the previous image are not carried
        // over.
        if (p.isOwnRatio()) {
            return;
        }
        if (p.ratio == 0) {
            ratio = 0;
        } else {
            double r = p.ratio;
            // Follow this image's orientation.
            if (Math.abs(r - 1) > 1e-6 && (r > 1) != (imageRatio() > 1)) {
                r = 1 / r;
            }
            setAspect(r);
        }
        if (control != null) {
            control.sync();
        }
    }

    /**
     * Whether the crop has been changed from the whole image.
     *
     * @return True if the crop has been changed at all.
     */
    boolean isModified() {
        final double e = 0.0001;
        // Changes below 0.0001 of a side, or 0.001 degrees, count as unmodified.
        return x1 > e || y1 > e || x2 < 1 - e || y2 < 1 - e || Math.abs(angle) > 0.001;
    }

    /** Whether the crop is a landscape. */
    boolean isLandscape() {
        return cw >= ch;
    }

    /** The fixed ratio used while cropping (0 if no ratio used). */
    double getRatio() {
        return ratio;
    }

    /** The ratio of the source image. */
    double imageRatio() {
        return (double) width / Math.max(1, height);
    }

    /** The image ratio (either way round) the current crop has, or 0 if none. */
    private double ownRatio() {
        final double crop = cw / Math.max(1e-9, ch);
        for (final double r : new double[] { imageRatio(), 1 / imageRatio() }) {
            // Matches the image ratio or its inverse within 0.5%. For example, a 3:2 image gives
            // 1.5 or about 0.667.
            if (Math.abs(crop / r - 1) < 0.005) {
                return r;
            }
        }
        return 0;
    }

    /** Whether the fixed ratio belongs to the image rather than to a choice. */
    boolean isOwnRatio() {
        // True only for the image's own ratio either way round, within 1e-6. Such ratios are not
        // carried over to the next image.
        return ratio > 0 && (Math.abs(ratio / imageRatio() - 1) < 1e-6 || Math.abs(ratio * imageRatio() - 1) < 1e-6);
    }


    /**
     * {@inheritDoc}
     */
    public void renderPreview() {
        if (!ready || inputImage == null || filterManager == null) {
            return;
        }
        // The buffers are replaced only when the preview size changes.
        if (buffers == null || buffers[0].getWidth() != width || buffers[0].getHeight() != height) {
            buffers = new BufferedImage[] { new BufferedImage(width, height,
                            BufferedImage.TYPE_INT_RGB),
                    new BufferedImage(width, height,
                            BufferedImage.TYPE_INT_RGB) };
        }
        // Alternate between two buffers, so the image on screen and the one
        // being drawn are never the same object.
        nextBuffer ^= 1;
        final BufferedImage out = buffers[nextBuffer];
        final Graphics2D g = out.createGraphics();
        try {
            paintView(g);
        } finally {
            g.dispose();
        }
        outputImage = out;
        filterManager.setGUIImage(out);
    }


    /**
     * The unit for line widths and handle sizes, scaled to the preview size.
     *
     * @return One unit, at least one pixel.
     */
    private double unit() {
        // For example, a 3000-pixel preview gives 3, and anything up to 1000 pixels gives 1.
        return Math.max(1, Math.max(width, height) / 1000.0);
    }

    private static final Color SHADE = new Color(0, 0, 0, 150);

    private static final Color FRAME = new Color(255, 255, 255, 230);

    private static final Color GRID = new Color(255, 255, 255, 110);

    private static final Color FINE_GRID = new Color(255, 255, 255, 55);

    private static final Color SPIRAL = new Color(255, 255, 255, 200);


    /**
     * Paints the image at the current view, and then the crop over it.
     *
     * @param g The graphics to paint into.
     */
    private void paintView(final Graphics2D g) {
        // The rest of the window is the image background.
        final Color bg = MileNixColor.imageBackground != null ? MileNixColor.imageBackground : Color.DARK_GRAY;
        g.setColor(bg);
        g.fillRect(0, 0, width, height);

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interactive
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                : RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, interactive
                ? RenderingHints.VALUE_RENDER_SPEED
                : RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(inputImage, view(), null);

        final Rectangle2D r = cropOnScreen();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Dim everything outside the crop.
        final Area outside = new Area(new Rectangle(0, 0, width, height));
        outside.subtract(new Area(r));
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(SHADE);
        g.fill(outside);

        final double u = unit();

        if (grid != Grid.FINE) {
            paintGuide(g, r, u);
        } else {
            // The fine grid of ninths used while straightening, with the
            // thirds drawn stronger.
            g.setStroke(new BasicStroke((float) u));
            g.setColor(FINE_GRID);
            for (int i = 1; i < 9; i++) {
                // Every third ninth is skipped here because it falls on a thirds line, which is
                // drawn stronger below.
                if (i % 3 == 0) {
                    continue;
                }
                final double x = r.getX() + r.getWidth() * i / 9.0;
                final double y = r.getY() + r.getHeight() * i / 9.0;
                g.draw(new Line2D.Double(x, r.getY(), x, r.getMaxY()));
                g.draw(new Line2D.Double(r.getX(), y, r.getMaxX(), y));
            }
            g.setStroke(new BasicStroke((float) u));
            g.setColor(GRID);
            for (int i = 1; i < 3; i++) {
                final double x = r.getX() + r.getWidth() * i / 3.0;
                final double y = r.getY() + r.getHeight() * i / 3.0;
                g.draw(new Line2D.Double(x, r.getY(), x, r.getMaxY()));
                g.draw(new Line2D.Double(r.getX(), y, r.getMaxX(), y));
            }
        }

        // Frame the crop, and corner brackets that mark the handles.
        final float lw = (float) Math.max(1, 1.2 * u);
        g.setStroke(new BasicStroke(lw));
        g.setColor(FRAME);
        g.draw(r);

        final float t = (float) Math.max(2.5, 3.5 * u);
        // Bracket length is 22 units, but at most a 2.5th of the shorter side, so brackets from
        // opposite corners never meet.
        final double len = Math.min(22 * u, Math.min(r.getWidth(), r.getHeight()) / 2.5);
        // The brackets sit just outside the frame.
        final double o = t / 2f - lw / 2f;
        g.setStroke(new BasicStroke(t, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        final double xl = r.getX() - o;
        final double xr = r.getMaxX() + o;
        final double yt = r.getY() - o;
        final double yb = r.getMaxY() + o;
        g.draw(new Line2D.Double(xl, yt, xl + len, yt));
        g.draw(new Line2D.Double(xl, yt, xl, yt + len));
        g.draw(new Line2D.Double(xr, yt, xr - len, yt));
        g.draw(new Line2D.Double(xr, yt, xr, yt + len));
        g.draw(new Line2D.Double(xl, yb, xl + len, yb));
        g.draw(new Line2D.Double(xl, yb, xl, yb - len));
        g.draw(new Line2D.Double(xr, yb, xr - len, yb));
        g.draw(new Line2D.Double(xr, yb, xr, yb - len));
    }


    /** The golden ratio. */
    private static final double PHI = (1 + Math.sqrt(5)) / 2;

    /** The 'edges' bits. */
    private static final int NORTH = 1;
    private static final int SOUTH = 2;
    private static final int WEST = 4;
    private static final int EAST = 8;

    /**
     * Paints the chosen overlay over the crop.
     *
     * @param g The graphics to draw with.
     * @param r The crop on screen.
     * @param u One unit of line width.
     */

    private void paintGuide(final Graphics2D g, final Rectangle2D r, final double u) {
        g.setStroke(new BasicStroke((float) u));
        g.setColor(GRID);

        switch (chosenGuide) {
            case NONE:
                break;
            case THIRDS:
                lines(g, r, 1.0 / 3, 2.0 / 3);
                break;
            case GRID:
                // Lines at each sixth.
                lines(g, r, 1.0 / 6, 2.0 / 6, 3.0 / 6, 4.0 / 6, 5.0 / 6);
                break;
            case GOLDEN_RATIO:
                // Lines at the golden section from each side.
                lines(g, r, 1 - 1 / PHI, 1 / PHI);
                break;
            case DIAGONAL:
                // 45° lines from each corner, as long as the shorter side.
                final double d = Math.min(r.getWidth(), r.getHeight());
                g.draw(new Line2D.Double(r.getX(), r.getY(), r.getX() + d, r.getY() + d));
                g.draw(new Line2D.Double(r.getMaxX(), r.getY(), r.getMaxX() - d, r.getY() + d));
                g.draw(new Line2D.Double(r.getX(), r.getMaxY(), r.getX() + d, r.getMaxY() - d));
                g.draw(new Line2D.Double(r.getMaxX(), r.getMaxY(), r.getMaxX() - d, r.getMaxY() - d));
                break;
            case GOLDEN_SPIRAL:
                final Shape[] spiral = goldenSpiral(r, spiralTurn);
                // The construction lines stand back, the curve stands out.
                g.draw(spiral[1]);
                g.setStroke(new BasicStroke((float) (1.5 * u)));
                g.setColor(SPIRAL);
                g.draw(spiral[0]);
                break;
        }
    }


    /**
     * Draws vertical and horizontal lines at each fraction of the rectangle.
     *
     * @param g The graphics to draw with.
     * @param r The rectangle to divide.
     * @param at The fractions, between 0 and 1, where the lines go.
     */

    private static void lines(final Graphics2D g, final Rectangle2D r, final double... at) {
        for (final double f : at) {
            final double x = r.getX() + r.getWidth() * f;
            final double y = r.getY() + r.getHeight() * f;
            g.draw(new Line2D.Double(x, r.getY(), x, r.getMaxY()));
            g.draw(new Line2D.Double(r.getX(), y, r.getMaxX(), y));
        }
    }


    /**
     * The golden spiral, shaped to fit the rectangle, and the squares it is
     * built on.
     *
     * @param r The rectangle to fit the spiral to.
     * @param turn Bit 0 mirrors the spiral in x, bit 1 flips it in y.
     * @return The spiral, then the square divisions.
     */

    static Shape[] goldenSpiral(final Rectangle2D r, final int turn) {
        // The spiral is built in a PHI by 1 rectangle by cutting off squares,
        // a quarter arc in each, and then fitted to the rectangle, transposed
        // for portrait crops.
        final Path2D.Double path = new Path2D.Double();
        final Path2D.Double squares = new Path2D.Double();

        double x = 0;
        double y = 0;
        double w = PHI;
        double h = 1;

        // Each step cuts a square with the shorter side off the remaining rectangle and adds a
        // quarter arc in it. What is left is again golden, so 12 steps give three full turns.
        for (int i = 0; i < 12; i++) {
            switch (i % 4) {
                case 0: {
                    // The square cut off on the left.
                    final double s = h;
                    // Appending with connect set joins each arc to the end of the last, so the
                    // curve is one unbroken path.
                    path.append(new Arc2D.Double(x, y, 2 * s, 2 * s, 180, -90, Arc2D.OPEN), true);
                    squares.append(new Line2D.Double(x + s, y, x + s, y + h), false);
                    x += s;
                    w -= s;
                    break;
                }
                case 1: {
                    final double s = w;
                    path.append(new Arc2D.Double(x - s, y, 2 * s, 2 * s, 90, -90, Arc2D.OPEN), true);
                    squares.append(new Line2D.Double(x, y + s, x + w, y + s), false);
                    y += s;
                    h -= s;
                    break;
                }
                case 2: {
                    final double s = h;
                    path.append(new Arc2D.Double(x + w - 2 * s, y - s, 2 * s, 2 * s, 0, -90, Arc2D.OPEN), true);
                    squares.append(new Line2D.Double(x + w - s, y, x + w - s, y + h), false);
                    w -= s;
                    break;
                }
                default: {
                    final double s = w;
                    path.append(new Arc2D.Double(x, y + h - 2 * s, 2 * s, 2 * s, 270, -90, Arc2D.OPEN), true);
                    squares.append(new Line2D.Double(x, y + h - s, x + w, y + h - s), false);
                    h -= s;
                    break;
                }
            }
        }

        final AffineTransform t = new AffineTransform();
        t.translate(r.getX(), r.getY());
        final boolean portrait = r.getHeight() > r.getWidth();
        // This matrix swaps x and y. Scaling by the crop width and height over PHI then stretches
        // the PHI by 1 frame over a tall crop.
        if (portrait) {
            t.scale(r.getWidth(), r.getHeight() / PHI);
            t.concatenate(new AffineTransform(0, 1, 1, 0, 0, 0));
        } else {
            t.scale(r.getWidth() / PHI, r.getHeight());
        }

        // Mirroring in x winds the other way; flipping y swaps which corner
        // holds the eye.
        final boolean flipX = (turn & 1) != 0;
        final boolean flipY = (turn & 2) != 0;
        if (flipX || flipY) {
            t.translate(flipX ? PHI : 0, flipY ? 1 : 0);
            t.scale(flipX ? -1 : 1, flipY ? -1 : 1);
        }

        return new Shape[] { t.createTransformedShape(path), t.createTransformedShape(squares) };
    }


    /** Places the source image on the screen. */
    private AffineTransform view() {
        // Screen = preview center + vs × rotate(theta) × (source − (vx, vy)). The order of these
        // steps matters.
        final AffineTransform t = new AffineTransform();
        t.translate(width / 2.0, height / 2.0);
        t.scale(vs, vs);
        t.rotate(theta);
        t.translate(-vx, -vy);
        return t;
    }


    /** The crop as a rectangle on the screen. */
    private Rectangle2D cropOnScreen() {
        // Only the center goes through the view. The crop is always a rectangle square to the
        // screen, vs times its source size.
        final Point2D p = view().transform(new Point2D.Double(cx, cy), null);
        return new Rectangle2D.Double(p.getX() - vs * cw / 2, p.getY() - vs * ch / 2, vs * cw, vs * ch);
    }

    /** A screen rectangle back to crop center and size, as {cx, cy, cw, ch}. */
    private double[] cropOf(final Rectangle2D r) {
        // The view can't be inverted only at zero zoom. restView keeps the zoom above zero, and
        // the current crop is the fallback.
        try {
            final Point2D c = view().inverseTransform(new Point2D.Double(r.getCenterX(), r.getCenterY()), null);
            return new double[] { c.getX(), c.getY(), r.getWidth() / vs, r.getHeight() / vs };
        } catch (final NoninvertibleTransformException ex) {
            return new double[] { cx, cy, cw, ch };
        }
    }

    /**
     * The room kept around the crop within the view, at least 45 pixels.
     *
     * @return The margin, in pixels on the screen.
     */
    private double margin() {
        // For example, a 1000 by 800 preview gives max(45, 30, 56) = 56 pixels.
        return Math.max(45, Math.max(30 * unit(), 0.07 * Math.min(width, height)));
    }

    /** The view at rest: centered on the crop, scaled to fit it within the margin. */
    private double[] restView() {
        final double m = margin();
        // For example, a 1000 by 800 preview, a 500 by 400 crop and a margin of 56 give
        // min(888/500, 688/400) = 1.72. The 1e-3 floor keeps the view invertible when the margin
        // fills the preview.
        final double s = Math.min((width - 2 * m) / cw, (height - 2 * m) / ch);
        return new double[] { cx, cy, Math.max(1e-3, s) };
    }


    /** Room to keep to the edge while the image is rotated (half a pixel). */
    private double inset(final double th) {
        return Math.abs(th) < 1e-9 ? 0 : 0.5;
    }


    /**
     * Whether a crop is within the source image.
     *
     * @return Whether the crop is inside the bounds of the source image.
     */

    boolean fits(final double cx, final double cy, final double cw, final double ch, final double th) {
        // When rotated, corners must stay half a pixel inside the image. The 1e-6 slack lets a
        // crop that touches an edge exactly, such as the whole image at angle 0, still fit.
        final double m = inset(th) - 1e-6;
        final double c = Math.cos(th);
        // Corners are rotated by -theta in source space, because the view turns the image by theta
        // while the crop stays square to the screen.
        final double s = Math.sin(th);
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                final double ux = sx * cw / 2;
                final double uy = sy * ch / 2;
                final double px = cx + c * ux + s * uy;
                final double py = cy - s * ux + c * uy;
                if (px < m || py < m || px > width - m || py > height - m) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The largest factor, at most 1, the crop may be scaled by without leaving the image. */
    double fitScale(final double cx, final double cy, final double cw, final double ch, final double th) {
        final double m = inset(th);
        final double c = Math.cos(th);
        final double s = Math.sin(th);
        double k = 1;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                final double ux = sx * cw / 2;
                final double uy = sy * ch / 2;
                final double dx = c * ux + s * uy;
                final double dy = -s * ux + c * uy;
                if (dx > 0) {
                    k = Math.min(k, (width - m - cx) / dx);
                } else if (dx < 0) {
                    k = Math.min(k, (cx - m) / -dx);
                }
                if (dy > 0) {
                    k = Math.min(k, (height - m - cy) / dy);
                } else if (dy < 0) {
                    k = Math.min(k, (cy - m) / -dy);
                }
            }
        }
        return Math.max(0, k);
    }

    // The 'edges' bits: 1 = top, 2 = bottom, 4 = left, 8 = right.

    private enum Drag { NONE, PAN, RESIZE }


    /** What is being dragged, if anything. */
    private transient Drag drag = Drag.NONE;

    private transient int edges;

    private transient Point2D pressed;

    private transient Rectangle2D startRect;

    /** The crop when the drag started, as {cx, cy, cw, ch}. */
    private transient double[] startCrop;

    /**
     * How far past square a corner drag must stretch the crop before a
     * ratio flips orientation.
     */

    static final double FLIP_AT = 1.15;

    /** The ratio held while shift is down during a free drag. */
    private transient double shiftRatio;

    /** The ratio the drag started with. */
    private transient double startRatio;


    /** The handle, edge or area under a mouse point, as {drag, edges}. */
    private Object[] hit(final Point2D p) {
        final Rectangle2D r = cropOnScreen();
        final double tol = 12 * unit();
        final double corner = tol * 1.6;
        // Corners are tested first and with a larger radius, so near a corner they win over the
        // two edges.
        final double[][] corners = {
                { r.getX(), r.getY(), NORTH | WEST },
                { r.getMaxX(), r.getY(), NORTH | EAST },
                { r.getX(), r.getMaxY(), SOUTH | WEST },
                { r.getMaxX(), r.getMaxY(), SOUTH | EAST } };
        for (final double[] c : corners) {
            if (p.distance(c[0], c[1]) <= corner) {
                return new Object[] { Drag.RESIZE, (int) c[2] };
            }
        }
        final boolean inY = p.getY() >= r.getY() - tol && p.getY() <= r.getMaxY() + tol;
        final boolean inX = p.getX() >= r.getX() - tol && p.getX() <= r.getMaxX() + tol;
        int e = 0;
        // When a narrow crop puts the pointer near both sides, west wins over east and north over
        // south.
        if (inY && Math.abs(p.getX() - r.getX()) <= tol) {
            e |= WEST;
        } else if (inY && Math.abs(p.getX() - r.getMaxX()) <= tol) {
            e |= EAST;
        }
        if (inX && Math.abs(p.getY() - r.getY()) <= tol) {
            e |= NORTH;
        } else if (inX && Math.abs(p.getY() - r.getMaxY()) <= tol) {
            e |= SOUTH;
        }
        if (e != 0) {
            return new Object[] { Drag.RESIZE, e };
        }
        if (r.contains(p)) {
            return new Object[] { Drag.PAN, 0 };
        }
        return null;
    }


    public void mouseMoved(final MouseEvent e) {
        if (!ready || filterManager == null) {
            return;
        }
        final Object[] h = hit(e.getPoint());
        int type = Cursor.DEFAULT_CURSOR;
        if (h != null && h[0] == Drag.PAN) {
            type = Cursor.MOVE_CURSOR;
        } else if (h != null) {
            switch ((int) h[1]) {
                case NORTH:
                    type = Cursor.N_RESIZE_CURSOR;
                    break;
                case SOUTH:
                    type = Cursor.S_RESIZE_CURSOR;
                    break;
                case EAST:
                    type = Cursor.E_RESIZE_CURSOR;
                    break;
                case WEST:
                    type = Cursor.W_RESIZE_CURSOR;
                    break;
                case NORTH | WEST:
                    type = Cursor.NW_RESIZE_CURSOR;
                    break;
                case NORTH | EAST:
                    type = Cursor.NE_RESIZE_CURSOR;
                    break;
                case SOUTH | WEST:
                    type = Cursor.SW_RESIZE_CURSOR;
                    break;
                // SOUTH | EAST is the only combination left.
                default:
                    type = Cursor.SE_RESIZE_CURSOR;
                    break;
            }
        }
        filterManager.setCursor(Cursor.getPredefinedCursor(type));
    }



    public void mousePressed(final MouseEvent e) {
        if (!ready || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // Focus is requested so the key handling, such as escape during a drag, gets the keys.
        if (e.getComponent() != null && !e.getComponent().isFocusOwner()) {
            e.getComponent().requestFocusInWindow();
        }
        // Any running animation finishes first, so startRect comes from the settled view.
        finishAnimation();
        final Object[] h = hit(e.getPoint());
        if (h == null) {
            return;
        }
        drag = (Drag) h[0];
        edges = (int) h[1];
        pressed = e.getPoint();
        startRect = cropOnScreen();
        startCrop = new double[] { cx, cy, cw, ch };
        straightenBase = null;
        // Cleared so a shift-drag takes its ratio from this drag's start rectangle.
        shiftRatio = 0;
        startRatio = ratio;
        grid = Grid.THIRDS;
        interactive = true;
        renderPreview();
    }


    public void mouseDragged(final MouseEvent e) {
        if (drag == Drag.NONE) {
            return;
        }
        // Offsets are totals from the press point, not steps since the last event.
        double dx = e.getX() - pressed.getX();
        final double dy = e.getY() - pressed.getY();
        if (drag == Drag.PAN) {
            pan(dx, dy);
        } else {
            resize(dx, dy, e.isShiftDown(), e.isAltDown());
        }
        renderPreview();
    }


    public void mouseReleased(final MouseEvent e) {
        if (drag == Drag.NONE) {
            return;
        }
        final Drag was = drag;
        drag = Drag.NONE;
        grid = Grid.NONE;
        // The crop is committed before the view settles, so the fractions hold the final crop.
        commit();
        // After a resize the view settles back to rest; a pan already keeps
        // the view on the crop.
        if (was == Drag.RESIZE) {
            animateTo(restView());
        } else {
            interactive = false;
            renderPreview();
        }
    }


    public void keyPressed(final KeyEvent e) {
        // Alt-arrow nudges are handled first, before the letter keys.
        if (nudge(e)) {
            return;
        }
        // X turns the crop between landscape and portrait.
        if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiersEx() == 0 && drag == Drag.NONE) {
            turn();
            e.consume();
            return;
        }
        // O shows the next overlay; shift-O turns the golden spiral.
        if (e.getKeyCode() == KeyEvent.VK_O && drag == Drag.NONE) {
            if (e.getModifiersEx() == 0) {
                nextGuide();
                e.consume();
                return;
            }
            if (e.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK && chosenGuide == Guide.GOLDEN_SPIRAL) {
                turnSpiral();
                e.consume();
                return;
            }
        }
        // Escape backs out of the drag: the crop goes back to what it was
        // when the drag started, the view back to rest.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && drag != Drag.NONE) {
            // Escape restores the ratio, crop and view from the press and ends the drag at once,
            // with no animation.
            if (ratio != startRatio) {
                ratio = startRatio;
                if (control != null) {
                    control.orientationChanged();
                }
            }
            cx = startCrop[0];
            cy = startCrop[1];
            cw = startCrop[2];
            ch = startCrop[3];
            drag = Drag.NONE;
            grid = Grid.NONE;
            interactive = false;
            final double[] rest = restView();
            vx = rest[0];
            vy = rest[1];
            vs = rest[2];
            commit();
            renderPreview();
            e.consume();
        }
    }


    /**
     * Moves the crop with alt and the arrow keys; shift moves it ten times
     * as far.
     *
     * @param e The key event.
     * @return Whether the event was handled.
     */

    private boolean nudge(final KeyEvent e) {
        final int mods = e.getModifiersEx();
        if ((mods & KeyEvent.ALT_DOWN_MASK) == 0 || drag != Drag.NONE || !ready) {
            return false;
        }
        // Steps are screen pixels: pan divides by the zoom, so one step moves the crop one preview
        // pixel.
        final int step = (mods & KeyEvent.SHIFT_DOWN_MASK) != 0 ? 10 : 1;
        double dx = 0, dy = 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT:
                dx = -step;
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT:
                dx = step;
                break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_KP_UP:
                dy = -step;
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_DOWN:
                dy = step;
                break;
            default:
                return false;
        }
        finishAnimation();
        // Panning works from a start crop, so set one for the key.
        startCrop = new double[] { cx, cy, cw, ch };
        straightenBase = null;
        // Negated, since pan() takes a drag of the image and the keys move
        // the crop.
        pan(-dx, -dy);
        commit();
        renderPreview();
        e.consume();
        return true;
    }


    /** Moves the crop to a new center, only as far as it stays in the image. */
    private void pan(final double dx, final double dy) {
        final double c = Math.cos(theta);
        final double s = Math.sin(theta);
        // The drag moves the image; the crop moves the opposite way.
        final double ix = -(c * dx + s * dy) / vs;
        final double iy = -(-s * dx + c * dy) / vs;
        double lo, hi;
        lo = 0;
        hi = 1;
        // Moves are measured from startCrop, not from the last frame, so the caller must set
        // startCrop first.
        if (fits(startCrop[0] + ix, startCrop[1] + iy, cw, ch, theta)) {
            lo = 1;
        } else {
            for (int i = 0; i < 30; i++) {
                final double mid = (lo + hi) / 2;
                if (fits(startCrop[0] + ix * mid, startCrop[1] + iy * mid, cw, ch, theta)) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
        }
        double nx = startCrop[0] + ix * lo;
        double ny = startCrop[1] + iy * lo;
        // Spend the rest of the move on each axis separately, so the crop
        // slides along an edge instead of stopping dead when one of the two
        // axes is blocked.
        final double restX = ix * (1 - lo);
        final double restY = iy * (1 - lo);
        for (int axis = 0; axis < 2; axis++) {
            final double ax = axis == 0 ? restX : 0;
            final double ay = axis == 1 ? restY : 0;
            double aLo = 0, aHi = 1;
            if (fits(nx + ax, ny + ay, cw, ch, theta)) {
                aLo = 1;
            } else {
                for (int i = 0; i < 30; i++) {
                    final double mid = (aLo + aHi) / 2;
                    if (fits(nx + ax * mid, ny + ay * mid, cw, ch, theta)) {
                        aLo = mid;
                    } else {
                        aHi = mid;
                    }
                }
            }
            nx += ax * aLo;
            ny += ay * aLo;
        }
        cx = nx;
        cy = ny;
        // The view follows the crop, so the crop stays centered on screen and the image moves
        // under it.
        vx = cx;
        vy = cy;
    }


    /** Moves a handle, keeping the opposite side still, or the center with alt. */
    private void resize(final double dx, final double dy, final boolean shift, final boolean centered) {
        // The ratio to keep: the fixed one, or with shift the one the drag
        // started with.
        double r = 0;
        if (ratio > 0) {
            r = ratio;
        } else if (shift) {
            // Taken once per drag, from the start rectangle, so it holds while the pointer moves.
            if (shiftRatio <= 0) {
                shiftRatio = startRect.getWidth() / startRect.getHeight();
            }
            r = shiftRatio;
        }

        final double min = 40 * unit();
        final double ax1 = startRect.getX();
        final double ay1 = startRect.getY();
        final double ax2 = startRect.getMaxX();
        final double ay2 = startRect.getMaxY();
        double x1n = ax1, y1n = ay1, x2n = ax2, y2n = ay2;
        final double mx = startRect.getCenterX();
        final double my = startRect.getCenterY();

        // From the center: the opposite edge follows the dragged one.
        if (centered) {
            if ((edges & WEST) != 0) {
                x1n = Math.min(ax1 + dx, mx - min / 2);
                x2n = 2 * mx - x1n;
            } else if ((edges & EAST) != 0) {
                x2n = Math.max(ax2 + dx, mx + min / 2);
                x1n = 2 * mx - x2n;
            }
            if ((edges & NORTH) != 0) {
                y1n = Math.min(ay1 + dy, my - min / 2);
                y2n = 2 * my - y1n;
            } else if ((edges & SOUTH) != 0) {
                y2n = Math.max(ay2 + dy, my + min / 2);
                y1n = 2 * my - y2n;
            }
        } else {
            if ((edges & WEST) != 0) {
                x1n = Math.min(ax1 + dx, ax2 - min);
            }
            if ((edges & EAST) != 0) {
                x2n = Math.max(ax2 + dx, ax1 + min);
            }
            if ((edges & NORTH) != 0) {
                y1n = Math.min(ay1 + dy, ay2 - min);
            }
            if ((edges & SOUTH) != 0) {
                y2n = Math.max(ay2 + dy, ay1 + min);
            }
        }

        // Which sides are being dragged.
        final boolean horizontal = (edges & (EAST | WEST)) != 0;
        final boolean vertical = (edges & (NORTH | SOUTH)) != 0;
        final boolean corner = horizontal && vertical;

        boolean turned = false;
        if (r > 0) {
            double w = x2n - x1n;
            double h = y2n - y1n;

            // Dragging a corner well past square flips the ratio's
            // orientation; FLIP_AT keeps it from flapping back.
            if (corner && Math.abs(r - 1) > 1e-6) {
                final double aspect = w / h;
                if (r > 1 ? aspect < 1 / FLIP_AT : aspect > FLIP_AT) {
                    r = 1 / r;
                    // A fixed ratio is changed for good and the control is told after the crop is
                    // set. A shift-held ratio changes only for the rest of this drag.
                    if (ratio > 0) {
                        ratio = r;
                        turned = true;
                    } else {
                        shiftRatio = r;
                    }
                }
            }

            // A corner keeps whichever side asks for the bigger crop, so the crop grows towards
            // the pointer. For example, with r = 1.5 and a target of 300 by 300, w becomes
            // max(300, 450) = 450 and h becomes 300.
            if (corner) {
                // A corner takes whichever side asks for the larger crop.
                w = Math.max(w, h * r);
                h = w / r;
            } else if (horizontal) {
                // From an edge: the other edge goes where the ratio goes.
                h = w / r;
            } else {
                w = h * r;
            }
            // A minimum size that keeps the ratio.
            if (w < min || h < min) {
                final double k = Math.max(min / w, min / h);
                w *= k;
                h *= k;
            }
            if (centered && horizontal) {
                x1n = mx - w / 2;
                x2n = mx + w / 2;
            } else if ((edges & WEST) != 0) {
                x1n = ax2 - w;
                x2n = ax2;
            } else if ((edges & EAST) != 0) {
                x1n = ax1;
                x2n = ax1 + w;
            } else {
                // An edge drag on the other axis keeps that axis centered on the start rectangle.
                x1n = startRect.getCenterX() - w / 2;
                x2n = startRect.getCenterX() + w / 2;
            }
            if (centered && vertical) {
                y1n = my - h / 2;
                y2n = my + h / 2;
            } else if ((edges & NORTH) != 0) {
                y1n = ay2 - h;
                y2n = ay2;
            } else if ((edges & SOUTH) != 0) {
                y1n = ay1;
                y2n = ay1 + h;
            } else {
                y1n = startRect.getCenterY() - h / 2;
                y2n = startRect.getCenterY() + h / 2;
            }
        }

        // Go as far towards the target as stays allowed: scaled about the
        // anchor when the shape must be kept, interpolated otherwise.
        final Rectangle2D target = new Rectangle2D.Double(x1n, y1n, x2n - x1n, y2n - y1n);
        // Anchored targets are scaled about the opposite corner or the centre, which keeps their
        // shape. Free edge drags are interpolated from the start rectangle, so a blocked edge
        // stops short instead of distorting the crop.
        final boolean anchored = r > 0 && corner || centered;
        // The anchor: the opposite corner, or the center.
        final double fx = centered ? mx : (edges & WEST) != 0 ? ax2 : ax1;
        final double fy = centered ? my : (edges & NORTH) != 0 ? ay2 : ay1;
        double lo = 0, hi = 1;
        // Thirty halvings of [0, 1] narrow the largest allowed fraction of the move to about 1e-9.
        if (allowed(anchored ? shrink(target, fx, fy, 1) : lerp(startRect, target, 1))) {
            lo = 1;
        } else {
            for (int i = 0; i < 30; i++) {
                final double mid = (lo + hi) / 2;
                if (allowed(anchored ? shrink(target, fx, fy, mid) : lerp(startRect, target, mid))) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
        }
        // A floor of 1e-3 on the scale keeps an anchored crop from collapsing to zero size when
        // nothing larger is allowed.
        final double[] crop = cropOf(anchored ? shrink(target, fx, fy, Math.max(lo, 1e-3)) : lerp(startRect, target, lo));
        cx = crop[0];
        cy = crop[1];
        cw = crop[2];
        ch = crop[3];
        if (turned && control != null) {
            control.orientationChanged();
        }
    }


    /** A rectangle scaled towards (fx, fy). */
    private static Rectangle2D shrink(final Rectangle2D r, final double fx, final double fy, final double k) {
        // Scales each edge towards (fx, fy). k = 1 is the target itself and k = 0 collapses it to
        // the point.
        final double x1 = fx + (r.getX() - fx) * k;
        final double y1 = fy + (r.getY() - fy) * k;
        final double x2 = fx + (r.getMaxX() - fx) * k;
        final double y2 = fy + (r.getMaxY() - fy) * k;
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Whether a screen rectangle would come out as a fitting crop. */
    private boolean allowed(final Rectangle2D r) {
        // Screen rectangles must stay two units inside the preview. They must also map back to a
        // crop that fits in the source at the current angle.
        final double m = 2 * unit();
        if (r.getX() < m || r.getY() < m || r.getMaxX() > width - m || r.getMaxY() > height - m) {
            return false;
        }
        final double[] crop = cropOf(r);
        return fits(crop[0], crop[1], crop[2], crop[3], theta);
    }


    /** A rectangle part way between two. */
    private static Rectangle2D lerp(final Rectangle2D a, final Rectangle2D b, final double t) {
        final double x1 = a.getX() + (b.getX() - a.getX()) * t;
        final double y1 = a.getY() + (b.getY() - a.getY()) * t;
        final double x2 = a.getMaxX() + (b.getMaxX() - a.getMaxX()) * t;
        final double y2 = a.getMaxY() + (b.getMaxY() - a.getMaxY()) * t;
        return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
    }


    /** How long the view takes to settle at rest, in milliseconds. */
    private static final int ANIMATION_MILLIS = 250;


    /** The timer running the settling view, if one is running. */
    private transient Timer timer;

    /** The view when the animation started, as {vx, vy, vs}. */
    private transient double[] animFrom;

    /** The view the animation aims at, as {vx, vy, vs}. */
    private transient double[] animTo;

    /** When the animation started. */
    private transient long animStart;


    /** Settles the view from where it is to a place, instead of jumping. */
    private void animateTo(final double[] to) {
        finishAnimation();
        animFrom = new double[] { vx, vy, vs };
        animTo = to;
        // With no manager to show frames, or a move under half a pixel and 0.2% of zoom, the view
        // jumps instead.
        if (filterManager == null || (Math.abs(to[0] - vx) < 0.5 && Math.abs(to[1] - vy) < 0.5 && Math.abs(to[2] / vs - 1) < 0.002)) {
            vx = to[0];
            vy = to[1];
            vs = to[2];
            interactive = false;
            renderPreview();
            return;
        }
        animStart = System.currentTimeMillis();
        interactive = true;
        // A 15 ms tick gives about 66 frames a second for the 250 ms settle.
        timer = new Timer(15, (event) -> stepAnimation());
        timer.start();
    }

    /** Advances the settling animation by one frame. */
    private void stepAnimation() {
        final double t = Math.min(1, (System.currentTimeMillis() - animStart) / (double) ANIMATION_MILLIS);
        // Cubic ease-out.
        final double ease = 1 - Math.pow(1 - t, 3);
        vx = animFrom[0] + (animTo[0] - animFrom[0]) * ease;
        vy = animFrom[1] + (animTo[1] - animFrom[1]) * ease;
        // The zoom is eased geometrically, so it changes at an even rate. For example, from 1 to 4
        // at ease 0.5 gives 2, not 2.5.
        vs = animFrom[2] * Math.pow(animTo[2] / animFrom[2], ease);
        if (t >= 1) {
            timer.stop();
            timer = null;
            interactive = false;
        }
        renderPreview();
    }

    /** Jumps to the end of a running animation, if there is one. */
    private void finishAnimation() {
        // Ends at the target, so code that reads the view or starts a drag works from where the
        // view was heading.
        if (timer != null) {
            timer.stop();
            timer = null;
            vx = animTo[0];
            vy = animTo[1];
            vs = animTo[2];
            interactive = false;
        }
    }


    /** Starts straightening, for the slider and the gesture. */
    void straightenStarted() {
        finishAnimation();
        if (straightenBase == null) {
            straightenBase = new double[] { cx, cy, cw, ch };
        }
        grid = Grid.FINE;
        interactive = true;
        renderPreview();
    }


    /**
     * Straightens the image to an angle, keeping the crop's center and
     * shrinking it to fit.
     *
     * @param degrees The angle, in degrees.
     */

    void setStraighten(final double degrees) {
        if (!ready) {
            return;
        }
        // Every angle change scales from this base crop, not from the last result, so shrinks
        // don't compound as the slider moves. Any other edit clears the base.
        if (straightenBase == null) {
            straightenBase = new double[] { cx, cy, cw, ch };
        }
        theta = Math.toRadians(Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, degrees)));
        final double[] b = straightenBase;
        final double k = fitScale(b[0], b[1], b[2], b[3], theta);
        cx = b[0];
        cy = b[1];
        cw = Math.max(1, b[2] * k);
        ch = Math.max(1, b[3] * k);
        final double[] rest = restView();
        vx = rest[0];
        vy = rest[1];
        vs = rest[2];
        commit();
        renderPreview();
    }


    /** Ends straightening, removing the grid again. */
    void straightenEnded() {
        grid = Grid.NONE;
        interactive = false;
        renderPreview();
    }


    /**
     * The image angle in degrees.
     *
     * @return The straightening angle, in degrees.
     */

    double getStraighten() {
        return Math.toDegrees(theta);
    }


    /**
     * Locks the crop to a fixed width/height ratio, or removes the lock.
     *
     * @param r The width/height ratio, or 0 for no lock.
     */

    void setAspect(final double r) {
        if (!ready) {
            ratio = r;
            return;
        }
        finishAnimation();
        // With a ratio, the crop becomes the largest one of that ratio that
        // fits around the current center.
        ratio = r;
        straightenBase = null;
        if (r > 0) {
            // The starting crop, four times the larger image side, is always too big, so fitScale
            // shrinks it to the largest crop of ratio r around the center. For a 1000 by 800
            // image, r = 1.5 and center (500, 400): the start is 6000 by 4000, k = min(500/3000,
            // 400/2000) ≈ 0.167, giving about 1000 by 667.
            final double big = 4 * Math.max(width, height);
            final double k = fitScale(cx, cy, r * big, big, theta);
            cw = Math.max(1, r * big * k);
            ch = Math.max(1, big * k);
        }
        commit();
        animateTo(restView());
    }


    /**
     * Turns the crop between landscape and portrait: a fixed ratio is
     * inverted, a free crop has its sides swapped.
     */

    void turn() {
        if (!ready) {
            return;
        }
        if (ratio == 0) {
            swapOrientation();
        } else if (Math.abs(ratio - 1) > 1e-6) {
            setAspect(1 / ratio);
        }
        if (control != null) {
            control.orientationChanged();
        }
    }


    /**
     * Whether turning changes the ratio, that is, it isn't square.
     *
     * @return Whether turn has something to turn a fixed ratio into.
     */

    boolean canTurn() {
        // Also true for a free crop (ratio 0), which turn then swaps.
        return Math.abs(ratio - 1) > 1e-6;
    }


    /**
     * Swaps width and height around the same crop center, shrinking the
     * crop as needed to fit.
     */

    void swapOrientation() {
        if (!ready) {
            return;
        }
        finishAnimation();
        straightenBase = null;
        // Width and height swap about the same center and shrink only if the swapped crop doesn't
        // fit.
        final double k = fitScale(cx, cy, ch, cw, theta);
        double w = ch * k;
        double h = cw * k;
        cw = Math.max(1, w);
        ch = Math.max(1, h);
        commit();
        animateTo(restView());
    }


    /** Turns the image back to how it came. */
    void reset() {
        if (!ready) {
            return;
        }
        finishAnimation();
        theta = 0;
        cx = width / 2.0;
        cy = height / 2.0;
        cw = width;
        ch = height;
        // After a reset, the whole image is locked to its own ratio.
        ratio = imageRatio();
        straightenBase = null;
        commit();
        animateTo(restView());
    }


    public void gestureBegan() {
        if (!ready || drag != Drag.NONE) {
            return;
        }
        finishAnimation();
        interactive = true;
    }


    public void magnify(final double magnification) {
        if (!ready || drag != Drag.NONE) {
            return;
        }
        finishAnimation();
        // Pinching shrinks or grows the crop, no smaller than the minimum
        // size.
        straightenBase = null;
        // Spreading fingers (positive magnification) shrinks the crop. For example, 0.25 gives k =
        // 0.8. The 0.1 floor keeps k at most 10 for large negative values.
        double k = 1 / Math.max(0.1, 1 + magnification);
        double w = cw * k;
        double h = ch * k;
        final double min = 40 * unit();
        // Only a shrink is held at the minimum. The smaller side is brought back to min, and k
        // never exceeds 1 here.
        if (k < 1 && Math.min(w, h) < min) {
            k = Math.min(1, min / Math.min(cw, ch));
            w = cw * k;
            h = ch * k;
        }

        double nx = cx;
        double ny = cy;

        if (k > 1 && !fits(cx, cy, w, h, theta)) {
            // Too big to fit here: fit it about the image center, then move
            // it only as far towards that center as it needs to fit.
            final double mx = width / 2.0;
            final double my = height / 2.0;
            final double f = fitScale(mx, my, w, h, theta);
            w *= f;
            h *= f;
            double lo = 0, hi = 1;
            for (int i = 0; i < 30; i++) {
                // The crop already fits at the image center, so hi starts as a fitting fraction.
                // The search finds the smallest move towards the center that makes it fit.
                final double mid = (lo + hi) / 2;
                if (fits(cx + (mx - cx) * mid, cy + (my - cy) * mid, w, h, theta)) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            nx = cx + (mx - cx) * hi;
            ny = cy + (my - cy) * hi;
        }
        cx = nx;
        cy = ny;
        cw = Math.max(1, w);
        ch = Math.max(1, h);
        final double[] rest = restView();
        vx = rest[0];
        vy = rest[1];
        vs = rest[2];
        grid = Grid.THIRDS;
        interactive = true;
        commit();
        renderPreview();
    }


    public void rotate(final double degrees) {
        if (!ready || drag != Drag.NONE) {
            return;
        }
        finishAnimation();
        grid = Grid.FINE;
        interactive = true;
        // The gesture's degrees are subtracted from the current angle, and the result goes through
        // the clamp in setStraighten.
        setStraighten(getStraighten() - degrees);
        if (control != null) {
            control.straightenChanged();
        }
    }


    public void gestureEnded() {
        if (!ready || drag != Drag.NONE) {
            return;
        }
        grid = Grid.NONE;
        interactive = false;
        renderPreview();
    }


    public void dispose() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        buffers = null;
        ready = false;
        // The timer is stopped first so no frame renders after the buffers are gone.
        super.dispose();
    }


    /*
     * Maps the crop through a reorientation of the image; a mirroring
     * reorientation reverses the angle.
     */
    @Override
    public void reorient(final AffineTransform t, final Dimension before) {
        // The center and size go through the reorientation separately, keeping the crop a
        // rectangle in the new fractions.
        final Point2D c = t.transform(new Point2D.Double((x1 + x2) / 2, (y1 + y2) / 2), null);
        final double[] size = Reorientation.size(t, x2 - x1, y2 - y1);
        x1 = c.getX() - size[0] / 2;
        x2 = c.getX() + size[0] / 2;
        y1 = c.getY() - size[1] / 2;
        y2 = c.getY() + size[1] / 2;
        // A mirror reverses the direction of rotation, so the angle changes sign.
        if (Reorientation.mirrors(t)) {
            angle = -angle;
        }
    }

}
