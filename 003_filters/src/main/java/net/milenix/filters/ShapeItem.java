package net.milenix.filters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * One shape of the {@link ShapesPlugin}: its type, its place on the photo and its style. The
 * place is two points as fractions (0..1) of the image: the corners of the box a rectangle or
 * ellipse fills, or the two ends of a line or arrow (the arrow points at the second). Line width
 * and text size are fractions of the image's longer side, so the shape looks the same on the
 * preview and on the full-size photo. {@link ShapeItemBeanInfo} persists it as XML.
 */
public class ShapeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The shape types; each names an add button, its icon and its text. */
    public static final String[] TYPES = {"rectangle", "ellipse", "line", "arrow"};

    private String type = TYPES[0];
    private double x1 = .35, y1 = .35, x2 = .65, y2 = .65;
    private boolean border = true;
    private Color borderColor = new Color(230, 30, 30);
    private boolean fill;
    private Color fillColor = new Color(255, 255, 255, 160);
    private double lineWidth = .004;
    private boolean shadow;
    private String text = "";
    private String font = "SansSerif";
    private double textSize = .028;
    private boolean bold;
    private boolean italic;
    private int textAlignment = 1;
    private Color textColor = Color.BLACK;

    /** Lines and arrows are strokes: no fill and no text. */
    public boolean isLine() {
        return "line".equals(type) || "arrow".equals(type);
    }

    /** A copy with the same type, place, style and text. */
    ShapeItem copy() {
        ShapeItem c = new ShapeItem();
        c.copyStyle(this);
        c.type = type;
        c.text = text;
        c.setBounds(x1, y1, x2, y2);
        return c;
    }

    /** Takes over the style of another shape; its type, place and text stay. */
    void copyStyle(ShapeItem o) {
        border = o.border;
        borderColor = o.borderColor;
        fill = o.fill;
        fillColor = o.fillColor;
        lineWidth = o.lineWidth;
        shadow = o.shadow;
        font = o.font;
        textSize = o.textSize;
        bold = o.bold;
        italic = o.italic;
        textAlignment = o.textAlignment;
        textColor = o.textColor;
    }

    void setBounds(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** The longer side of a w by h image, which line width and text size are fractions of. */
    static double reference(int w, int h) {
        return Math.max(1, Math.max(w, h));
    }

    /** The box between the two points, in pixels of a w by h image. */
    Rectangle2D box(int w, int h) {
        return new Rectangle2D.Double(Math.min(x1, x2) * w, Math.min(y1, y2) * h,
                Math.abs(x2 - x1) * w, Math.abs(y2 - y1) * h);
    }

    /** Whether (x, y) of a w by h image lies on the shape, give or take slack pixels. */
    boolean hit(double x, double y, int w, int h, double slack) {
        if (isLine()) {
            double reach = lineWidth * reference(w, h) / 2 + slack;
            return Line2D.ptSegDist(x1 * w, y1 * h, x2 * w, y2 * h, x, y) <= reach;
        }
        Rectangle2D r = box(w, h);
        return new Rectangle2D.Double(r.getX() - slack, r.getY() - slack, r.getWidth() + 2 * slack,
                r.getHeight() + 2 * slack).contains(x, y);
    }

    /** Draws the shape on a w by h image: its shadow first when it has one. */
    void draw(Graphics2D g, int w, int h) {
        if (shadow) {
            // The shadow is the whole shape again in a see-through black, a little down and right.
            double d = Math.max(1, Math.round(reference(w, h) * .005));
            Graphics2D s = (Graphics2D) g.create();
            s.translate(d, d);
            paint(s, w, h, new Color(0, 0, 0, 100));
            s.dispose();
        }
        paint(g, w, h, null);
    }

    /** Paints the shape in its own colours, or all in one colour when one is given. */
    private void paint(Graphics2D g, int w, int h, Color only) {
        float lw = (float) Math.max(.5, lineWidth * reference(w, h));
        g.setStroke(new BasicStroke(lw, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        if (isLine()) {
            // Lines are always stroked in the border colour, whatever the border setting says.
            g.setColor(only != null ? only : borderColor);
            double ax = x1 * w, ay = y1 * h, bx = x2 * w, by = y2 * h;
            if ("arrow".equals(type)) {
                double len = Math.max(1e-9, Math.hypot(bx - ax, by - ay));
                double ux = (bx - ax) / len, uy = (by - ay) / len;
                double head = Math.max(8, lw * 4);
                Path2D tip = new Path2D.Double();
                tip.moveTo(bx, by);
                tip.lineTo(bx - ux * head - uy * head / 2, by - uy * head + ux * head / 2);
                tip.lineTo(bx - ux * head + uy * head / 2, by - uy * head - ux * head / 2);
                tip.closePath();
                g.fill(tip);
                // The line stops inside the head so its round end does not poke through the tip.
                bx -= ux * Math.min(len, head * .8);
                by -= uy * Math.min(len, head * .8);
            }
            g.draw(new Line2D.Double(ax, ay, bx, by));
            return;
        }
        Rectangle2D r = box(w, h);
        Shape s = "ellipse".equals(type) ? new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()) : r;
        if (fill) {
            g.setColor(only != null ? only : fillColor);
            g.fill(s);
        }
        if (border) {
            g.setColor(only != null ? only : borderColor);
            g.draw(s);
        }
        if (text == null || text.isEmpty()) {
            return;
        }
        int style = (bold ? Font.BOLD : Font.PLAIN) | (italic ? Font.ITALIC : Font.PLAIN);
        g.setFont(new Font(font, style, (int) Math.max(1, Math.round(textSize * reference(w, h)))));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        String[] lines = text.split("\n", -1);
        // The lines are centred as a block on the box; each line is aligned within the box, kept
        // clear of the border.
        double pad = (border ? lw : 0) + fm.getHeight() / 4.0;
        double top = r.getCenterY() - lines.length * fm.getHeight() / 2.0 + fm.getAscent();
        g.setColor(only != null ? only : textColor);
        for (int i = 0; i < lines.length; i++) {
            int lineWidthPx = fm.stringWidth(lines[i]);
            double x = textAlignment == 0 ? r.getX() + pad
                    : textAlignment == 2 ? r.getMaxX() - pad - lineWidthPx
                    : r.getCenterX() - lineWidthPx / 2.0;
            g.drawString(lines[i], (float) x, (float) (top + i * fm.getHeight()));
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getX1() {
        return x1;
    }

    public void setX1(double x1) {
        this.x1 = x1;
    }

    public double getY1() {
        return y1;
    }

    public void setY1(double y1) {
        this.y1 = y1;
    }

    public double getX2() {
        return x2;
    }

    public void setX2(double x2) {
        this.x2 = x2;
    }

    public double getY2() {
        return y2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /** The line width as a fraction of the image's longer side. */
    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The font family. */
    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    /** The text size as a fraction of the image's longer side. */
    public double getTextSize() {
        return textSize;
    }

    public void setTextSize(double textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /** 0 left, 1 centre, 2 right. */
    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }
}
