package net.milenix.filters;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.milenix.filterManager.Reorientation;

import se.dradedex.milenix.Msg;
import se.dradedex.util.BeanBinder;

/**
 * A resizable display object that contains a text string
 */
public class TextBox  extends ResizableBox {
	private static final long serialVersionUID = -3676185755730114344L;
	public static final int TEXT_ALIGN_LEFT = 0;
    public static final int TEXT_ALIGN_CENTER = 1;
    public static final int TEXT_ALIGN_RIGHT = 2;
    /**
     * Line widths are measured at this size, and font sizes are derived from them proportionally.
     */
    static final int COMPARISON_FONT_SIZE = 48;
    /** The JavaBean properties that make up the text style */
    static final String[] STYLE_PROPERTIES = new String[] { "font", "textSize", "bold", "italic", "alignment",
            "textColor", "textStrength", "showWatermark", "watermarkStrength",
            "color", "showShadow", "shadowAngle", "shadowDistance", "shadowStrength", "shadowColor" };
    
    protected Color lineColor = Color.BLACK;
    protected String font = "Arial";
    protected Color textColor = Color.BLACK;
    protected int textStrength = 255;
    protected int watermarkStrength = 64;
    protected int textSize = 24;
    protected boolean italic = false;
    protected boolean bold = false;
    protected int alignment = TEXT_ALIGN_LEFT;
    protected Color shadowColor = Color.BLACK;
    protected int shadowAngle = 45;
    protected int shadowDistance = 6;
    protected int shadowStrength = 128;
    protected boolean showShadow = false;
    protected boolean showWatermark = false;
    protected double lineSpacing = 0.0;
    protected String text = Msg.getString(this, "filters.text.welcomeText");
    
    protected java.util.Vector<String> lines = new java.util.Vector<String>();
    protected String widestLine = "";

    /**
     * Creates a textbox with the default properties
     */
    public TextBox() {
        this(100, 100);
    }

    /**
     * Creates a floating textbox that becomes part of a panel upon using.
     * 
     * @param width
     *            default width of the textbox, in pixels
     * @param height
     *            default height of the textbox, in pixels
     * @param parentPanel
     *            the panel from which this object can readily obtain both
     *            parent panel dimensions as well as current zoom and pan levels
     */
    public TextBox(int width, int height, ResizableObjectPanel parentPanel) {
        this(width, height);
        this.parentPanel = parentPanel;
    }

    /**
     * Creates a floating textbox that becomes part of a panel upon use
     * @param parentPanel the parent panel from which this object can readily obtain both parent panel dimensions as well as current zoom and pan levels
     */
    public TextBox(ResizableObjectPanel parentPanel) {
        this();
        this.parentPanel = parentPanel;
    }

    /**
     * Creates a textbox with the default properties
     * @param width default width of the textbox, in pixels
     * @param height default height of the textbox, in pixels
     */
    public TextBox(int width, int height) {
        super(width, height);
        X1 = .2;
        Y1 = .2;
        X2 = .6;
        Y2 = .6;
        this.initial = false;
        this.keepDimension = true;
        this.color = new Color(255, 255, 225, 127);
        this.repaintOnCursorChange = false;
        // Runs before the stored defaults are applied, so the Out corners match the initial box
        // even if loading fails.
        checkDimensions(true);
        try {
            Preferences textFilterDefaults = defaultsNode();
            java.util.Properties props = new java.util.Properties();
            // Every key in the node is copied as a string; BeanBinder sets the matching
            // properties.
            for (String s : textFilterDefaults.keys()) {
                props.put(s, textFilterDefaults.get(s, ""));
            }
            // Only set the defaults if we have any.
            if (!props.isEmpty()) {
                BeanBinder.setProperties(this, props);
            }
        } catch (BackingStoreException | RuntimeException ex) {
            java.util.logging.Logger.getLogger(TextBox.class.getName()).log(java.util.logging.Level.WARNING, null, ex);
        }
    }

    /** The Preferences node holding the persisted default values of the text filter */
    static Preferences defaultsNode() {
        // A per-user node, keyed by this class's package.
        return Preferences.userNodeForPackage(TextBox.class).node("textFilterDefaults");
    }

    // Normalized left and top edges of the text box, as drawn.
    double left() {
        return OutX1;
    }

    double top() {
        return OutY1;
    }
    
    /**
     * Moves the text box's centre by the given transformation and scales its
     * normalized width and height by sx and sy.
     */
    void place(AffineTransform t, double sx, double sy) {
        // Only the centre goes through the transform; the width and height are scaled separately
        // by sx and sy.
        Point2D c = t.transform(new Point2D.Double((X1 + X2) / 2, (Y1 + Y2) / 2), null);
        double w = (X2 - X1) * sx;
        double h = (Y2 - Y1) * sy;
        X1 = c.getX() - w / 2;
        X2 = c.getX() + w / 2;
        Y1 = c.getY() - h / 2;
        Y2 = c.getY() + h / 2;
        checkDimensions(false);
    }

    /**
     * Moves the text box so the centre of its laid-out text follows the given transformation
     * of a w by h pixel image, keeping the box's size in pixels.
     */
    void turn(AffineTransform t, int w, int h, Graphics g) {
        // Brings OutX1 and OutY1 up to date before layout reads them.
        checkDimensions(false);
        Layout l = layout(g, w, h);
        boolean swap = Reorientation.swapsSides(t);
        int w2 = swap ? h : w;
        int h2 = swap ? w : h;
        // Uses the centre of the laid-out text, not of the box: OutX1 in pixels plus half the text
        // width, normalized back by w - 1.
        Point2D c = t.transform(new Point2D.Double(
                (OutX1 * (w - 1) + l.width / 2.0) / Math.max(1, w - 1),
                (OutY1 * (h - 1) + l.height / 2.0) / Math.max(1, h - 1)), null);
        // Keeps the box's pixel size when the sides swap. A box 0.2 wide on a 1001-pixel-wide
        // image is 200 pixels; turned so the new width is 501, it becomes 200 / 500 = 0.4.
        double bw = Math.abs(X2 - X1) * (w - 1) / (double)Math.max(1, w2 - 1);
        double bh = Math.abs(Y2 - Y1) * (h - 1) / (double)Math.max(1, h2 - 1);
        // Places the text, not the box, so that its centre lands on the transformed point in the
        // new image size.
        X1 = (c.getX() * (w2 - 1) - l.width / 2.0) / Math.max(1, w2 - 1);
        X2 = X1 + bw;
        Y1 = (c.getY() * (h2 - 1) - l.height / 2.0) / Math.max(1, h2 - 1);
        Y2 = Y1 + bh;
        checkDimensions(false);
    }

    void moveTo(double left, double top) {
        // The size is kept; only the top-left corner moves.
        double w = X2 - X1;
        double h = Y2 - Y1;
        X1 = left;
        Y1 = top;
        X2 = left + w;
        Y2 = top + h;
        checkDimensions(false);
    }

    void fitWidth(int px, int widest48, int imageWidth) {
        int w = Math.max(1, widest48);
        // This is the inverse of the sizing in layout. For px 24 and a widest48 of 200, the width
        // is 100 pixels. It rounds up because layout truncates when it derives the size back from
        // this width.
        int desired = (int) Math.ceil((double) px * w / COMPARISON_FONT_SIZE);
        X2 = X1 + (double) desired / Math.max(1, imageWidth - 1);
        checkDimensions(false);
    }

    /**
     * Sets the text box's height to the height of the laid-out text.
     */
    void updateHeight(Layout l, int imageHeight) {
        // Three lines of 30 pixels on a 501-pixel-high image give a height of 90 / 500 = 0.18.
        Y2 = Y1 + (double) l.height / Math.max(1, imageHeight - 1);
        checkDimensions(false);
    }
    
    /** The text split into the lines that are actually drawn: one per newline, with empty lines skipped. */
    static List<String> drawnLines(String text) {
        List<String> result = new ArrayList<String>();
        // StringTokenizer never returns empty tokens, so an empty line between two others is
        // dropped here. That is why toStored stores empty lines as a single space.
        StringTokenizer tokenizer = new StringTokenizer(text == null ? "" : text, "\n");
        while (tokenizer.hasMoreTokens()) {
            result.add(tokenizer.nextToken());
        }
        return result;
    }

    /**
     * The text exactly as the dialog edits it: one entry per line, an empty line standing as only "";
     * nothing added.
     */
    static List<String> editedLines(String text) {
        // The limit -1 keeps trailing empty strings, so "a\n" gives "a" and "". Null or "" gives a
        // single "".
        return java.util.Arrays.asList((text == null ? "" : text).split("\n", -1));
    }
    
    /**
     * Turns the stored text into what the dialog shows: a line holding only the single-space
     * placeholder is shown as an empty one.
     */
    static String toEditable(String stored) {
        List<String> lines = new ArrayList<String>(editedLines(stored));
        for (int i = 0; i < lines.size(); i++) {
            // Only a line of exactly one space is mapped back; a line of two spaces stays as it
            // is.
            if (" ".equals(lines.get(i))) {
                lines.set(i, "");
            }
        }
        return String.join("\n", lines);
    }

    /**
     * Turns what the dialog shows back into the stored text: trailing blank lines are dropped, and
     * every empty line is stored as a single-space placeholder instead.
     */
    static String toStored(String edited) {
        List<String> lines = new ArrayList<String>(editedLines(edited));
        // Trailing lines that are empty or hold only whitespace are removed before the placeholder
        // step, so they never become placeholders.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).trim().isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isEmpty()) {
                // For example, "a\n\nb" is stored as "a\n \nb", which drawnLines turns into "a", "
                // " and "b", keeping the gap.
                lines.set(i, " ");
            }
        }
        return String.join("\n", lines);
    }

    /** Whether the text holds nothing worth drawing -- empty, all whitespace, or only placeholders. */
    static boolean isBlank(String text) {
        // A text of placeholders only, such as " \n ", trims to empty and counts as blank.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The place and size the text is drawn at, and where each line starts.
     */
    static final class Layout {
        Font font;
        List<String> lines;
        /** The top-left corner of the text, in pixels */
        int left;
        int top;
        /** The left x of each line, by line number. */
        int[] lineX;
        int lineHeight;
        int ascent;
        /** The width of the widest line */
        int width;
        int height;
        /** The width of the widest line at the comparison size */
        int widest48;
        
        Rectangle bounds() {
            return new Rectangle(left, top, width, height);
        }
        
        int baseline(int line) {
            return top + lineHeight * line + ascent;
        }
    }
    
    /**
     * Combine italic and bold settings into a style integer that can be used to set
     * the style for fonts.
     */
    int fontStyle() {
        int style = Font.PLAIN;
        if (italic) {
            // Italic replaces PLAIN, and bold is then ORed in, giving BOLD | ITALIC when both are
            // set.
            style = Font.ITALIC;
        }
        if (bold) {
            style |= Font.BOLD;
        }
        return style;
    }

    /**
     * The width of the widest line at the comparison size, and that line.
     */
    private Object[] widest(Graphics g, List<String> lines) {
        FontMetrics fm = g.getFontMetrics(new Font(font, fontStyle(), COMPARISON_FONT_SIZE));
        String widestLine = "";
        int widestWidth = 0;
        for (String line: lines) {
            int w = fm.stringWidth(line);
            // The strict comparison keeps the first of several equally wide lines.
            if (w > widestWidth) {
                widestLine = line;
                widestWidth = w;
            }
        }
        return new Object[] {widestWidth, widestLine};
    }

    /**
     * The width of the widest line at the comparison size -- what the text is sized against.
     */
    int widest48(Graphics g, List<String> lines) {
        // Antialiasing is set before measuring, since rendering hints can change the metrics.
        prepare(g);
        return (Integer) widest(g, lines)[0];
    }
    
    /**
     * Where the text is drawn, sized to fill the box's width.
     * @param imageWidth image width, in pixels
     * @param imageHeight image height, in pixels
     */
    Layout layout(Graphics g, int imageWidth, int imageHeight) {
        return layout(g, imageWidth, imageHeight, drawnLines(text), 0);
    }

    /**
     * Where the given lines are drawn.
     * @param px the font size, or 0 or less to size the font so the widest line fills the box's width
     * @param imageWidth image width, in pixels
     * @param imageHeight image height, in pixels
     */
    Layout layout(Graphics g, int imageWidth, int imageHeight, List<String> lines, int px) {
        prepare(g);
        Object[] w = widest(g, lines);
        Layout l = new Layout();
        l.lines = lines;
        l.widest48 = (Integer) w[0];
        int size = px;
        if (size <= 0) {
            // With no lines, or only empty ones, the widest width is 0; 1 stands in so the
            // division cannot fail.
            int widestWidth = Math.max(1, l.widest48);
            int desiredWidth = Math.round((float) (Math.abs(X2 - X1) * (imageWidth - 1)));
            size = COMPARISON_FONT_SIZE * desiredWidth / widestWidth;
        }
        l.font = new Font(font, fontStyle(), size);
        FontMetrics fm = g.getFontMetrics(l.font);
        // Pixel positions use size - 1, the same scale as the normalized coordinates everywhere in
        // this class.
        l.left = (int) (OutX1 * (imageWidth - 1));
        l.top = (int) (OutY1 * (imageHeight - 1));
        l.lineHeight = fm.getHeight();
        l.ascent = fm.getAscent();
        // The width is that of the line found widest at the comparison size, measured again at the
        // real size.
        int maxWidth = fm.stringWidth((String) w[1]);
        l.width = maxWidth;
        l.lineX = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            int lw = fm.stringWidth(lines.get(i));
            if (alignment == TEXT_ALIGN_RIGHT) {
                // Alignment is within the widest line, not within the box.
                l.lineX[i] = l.left + maxWidth - lw;
            } else if (alignment == TEXT_ALIGN_CENTER) {
                l.lineX[i] = l.left + (maxWidth - lw) / 2;
            } else {
                l.lineX[i] = l.left;
            }
        }
        // Even with no lines, the height is one line.
        l.height = Math.max(1, lines.size()) * l.lineHeight;
        return l;
    }

    /** Turns on text antialiasing on a Graphics object. */
    static void prepare(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * Paints the layout's lines, with a shadow if enabled. A watermark is drawn white with a
     * black shadow, both at the watermark strength.
     */
    void draw(Graphics g, Layout l) {
        // Only the text is drawn, not the background color.
        int shadowStrength;
        int textStrength;
        Color shadowColor;
        Color textColor;
        int shadowDistance;
        int shadowAngle;
        boolean showShadow;
        // Watermark mode overrides every text and shadow setting; the stored values are left
        // untouched.
        if (showWatermark) {
            shadowStrength = watermarkStrength;
            textStrength = watermarkStrength;
            shadowColor = new Color(0,0,0);
            textColor = new Color(255,255,255);
            shadowDistance = 2;
            shadowAngle = 45;
            showShadow = true;
        } else {
            shadowColor = this.shadowColor;
            textStrength = this.textStrength;
            textColor = this.textColor;
            shadowDistance = this.shadowDistance;
            shadowAngle = this.shadowAngle;
            showShadow = this.showShadow;
            shadowStrength = this.shadowStrength;
        }
        prepare(g);
        g.setFont(l.font);
        // The shadow offset grows with the drawn font size relative to textSize. A font of 96 with
        // textSize 24 and distance 6 gives 24 pixels. Math.max guards against textSize 0.
        int relativeShadowDistance = (g.getFont().getSize() * shadowDistance) / Math.max(1, textSize);
        // At 45 degrees and 24 pixels, each offset is 24 * 0.707, truncated to 16.
        int shadowOffsetX = (int)(relativeShadowDistance * Math.cos(Math.toRadians(shadowAngle)));
        int shadowOffsetY = (int)(relativeShadowDistance * Math.sin(Math.toRadians(shadowAngle)));
        for (int i = 0; i < l.lines.size(); i++) {
            String line = l.lines.get(i);
            int x = l.lineX[i];
            int y = l.baseline(i);
            if (showShadow) {
                g.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), shadowStrength));
                g.drawString(line, x + shadowOffsetX, y + shadowOffsetY);
            }
            // Strength is used as alpha, so it must lie between 0 and 255 or the Color constructor
            // throws.
            g.setColor(new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), textStrength));
            g.drawString(line, x, y);
        }
    }
    
    /** Copies the text style of another text box into this text box. */
    void copyStyle(TextBox other) {
        font = other.font;
        textSize = other.textSize;
        bold = other.bold;
        italic = other.italic;
        alignment = other.alignment;
        textColor = other.textColor;
        textStrength = other.textStrength;
        showWatermark = other.showWatermark;
        watermarkStrength = other.watermarkStrength;
        showShadow = other.showShadow;
        shadowAngle = other.shadowAngle;
        shadowDistance = other.shadowDistance;
        shadowStrength = other.shadowStrength;
        shadowColor = other.shadowColor;
    }

    // Only the position is taken over; the size stays.
    @Override
    public void update(double x1, double y1, double x2, double y2) {
        X2 += x1 - X1;
        Y2 += y1 - Y1;
        X1 = x1;
        Y1 = y1;
        checkDimensions(false);
    }
    
    @Override
    protected void checkDimensions(boolean changeOriginal) {
        // Orders the drawn corners so that OutX1 <= OutX2 and OutY1 <= OutY2, whichever way the
        // box was dragged.
        if (X1 > X2) {
            OutX2 = X1;
            OutX1 = X2;
        } else {
            OutX1 = X1;
            OutX2 = X2;
        }
        if (Y1 > Y2) {
            OutY2 = Y1;
            OutY1 = Y2;
        } else {
            OutY1 = Y1;
            OutY2 = Y2;
        }
        // Only the top-left corner is clamped to 0..1. OutX2 and OutY2 may lie past 1, so text can
        // run past the right or bottom edge.
        OutX1 = Math.max(0, Math.min(1, OutX1));
        OutY1 = Math.max(0, Math.min(1, OutY1));
        // Writes the ordered and clamped corners back into X1..Y2.
        if (changeOriginal) {
            X1 = OutX1;
            X2 = OutX2;
            Y1 = OutY1;
            Y2 = OutY2;
        }
    }
    
    /**
     * No handles are painted around the text.
     */
    @Override
    protected void paintHandles(Graphics g) {
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public int getTextStrength() {
        return textStrength;
    }

    public void setTextStrength(int textStrength) {
        this.textStrength = textStrength;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }


    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowAngle() {
        return shadowAngle;
    }

    public void setShadowAngle(int shadowAngle) {
        this.shadowAngle = shadowAngle;
    }

    public int getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(int shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public int getShadowStrength() {
        return shadowStrength;
    }

    public void setShadowStrength(int shadowStrength) {
        this.shadowStrength = shadowStrength;
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }
    
    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWatermarkStrength() {
        return watermarkStrength;
    }

    public void setWatermarkStrength(int watermarkStrength) {
        this.watermarkStrength = watermarkStrength;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
