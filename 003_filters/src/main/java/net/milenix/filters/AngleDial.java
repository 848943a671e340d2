package net.milenix.filters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * An angle ruler: a ticked scale that slides under a fixed centre pointer as you
 * drag it horizontally, with the current value shown above.
 *
 * <p>Double-click snaps straight to {@code 0}.
 */
@SuppressWarnings("serial")
final class AngleDial extends JComponent {

    /** Pixels of drag per degree. */
    private static final double PIXELS_PER_DEGREE = 7.0;

    /** Notified when a drag starts, as the value changes, and when it ends. */
    interface Listener {
        void started();

        void changed(double value);

        void ended();
    }

    private final double max;
    private final Listener listener;
    private double value;
    private double pressValue;
    private int pressX;
    private boolean active;

    AngleDial(double max, Listener listener) {
        this.max = max;
        this.listener = listener;
        setFocusable(false);
        setOpaque(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A double-click's second press snaps to 0 and returns before setting active. The
                // matching release then sends no ended(), since turnTo already sent one.
                if (e.getClickCount() == 2) {
                    turnTo(0);
                    return;
                }
                pressX = e.getX();
                pressValue = value;
                active = true;
                listener.started();
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging right lowers the value because the scale slides right under the fixed
                // pointer. A 14-pixel drag right takes 10.0 to 8.0.
                if (active)
                    set(pressValue - (e.getX() - pressX) / PIXELS_PER_DEGREE, true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (active) {
                    active = false;
                    listener.ended();
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /** Snap the dial to {@code degrees}, notifying as one complete step. */
    private void turnTo(double degrees) {
        listener.started();
        set(degrees, true);
        listener.ended();
    }

    double getValue() {
        return value;
    }

    /** Set the dial to the model's value without notifying the listener. */
    void setValue(double degrees) {
        set(degrees, false);
    }

    private void set(double degrees, boolean notify) {
        // Clamps to ±max, then rounds to one decimal. With max 45, 50 becomes 45.0 and 12.34
        // becomes 12.3.
        double v = Math.round(Math.max(-max, Math.min(max, degrees)) * 10) / 10.0;
        // An unchanged rounded value neither repaints nor notifies, so drag events within the same
        // tenth of a degree fire no changed().
        if (v == value)
            return;
        value = v;
        repaint();
        if (notify)
            listener.changed(v);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(160, 52);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Color fg = UIManager.getColor("Label.foreground");
            if (fg == null)
                fg = Color.GRAY;
            Color dim = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 110);
            Color accent = UIManager.getColor("Component.focusColor");
            if (accent == null)
                accent = new Color(0, 122, 255);
            int w = getWidth();
            int h = getHeight();
            int mid = w / 2;
            Font small = getFont() != null ? getFont().deriveFont(Math.max(9f, getFont().getSize2D() - 2f))
                    : new Font(Font.SANS_SERIF, Font.PLAIN, 10);
            FontMetrics sfm = g.getFontMetrics(small);
            int base = h - sfm.getHeight() - 2; // baseline of the tick row
            // A tick per degree, longer every 5°, sliding under the fixed pointer as
            // the value moves.
            int range = (int) Math.ceil(mid / PIXELS_PER_DEGREE) + 1;
            for (int d = (int) Math.floor(value) - range; d <= (int) Math.ceil(value) + range; d++) {
                // Ticks beyond ±max are skipped, so the scale stops at the limits.
                if (d < -max || d > max)
                    continue;
                double x = mid + (d - value) * PIXELS_PER_DEGREE;
                int len = (d % 15 == 0) ? 14 : (d % 5 == 0) ? 10 : 6;
                // Alpha goes from 200 under the pointer down to 40 at either edge.
                double fade = 1.0 - Math.min(1.0, Math.abs(x - mid) / mid); // dim toward the ends
                g.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(),
                        (int) (40 + 160 * fade)));
                g.setStroke(new BasicStroke(d == 0 ? 1.6f : 1.0f));
                g.drawLine((int) Math.round(x), base - len, (int) Math.round(x), base);
                // Every 15° gets a number
                if (d % 15 == 0) {
                    String label = d + "°";
                    g.setFont(small);
                    g.drawString(label, (int) Math.round(x) - sfm.stringWidth(label) / 2,
                            h - 2 - sfm.getDescent());
                }
            }
            // Fixed centre pointer at the tick row: a line with a small downward arrow.
            g.setColor(active ? accent : fg);
            g.setStroke(new BasicStroke(2f));
            g.drawLine(mid, base - 18, mid, base + 2);
            Polygon pointer = new Polygon(new int[] { mid - 4, mid + 4, mid },
                    new int[] { base - 22, base - 22, base - 17 }, 3);
            g.fill(pointer);
            // The current value, centred at the top.
            Font f = getFont() != null ? getFont().deriveFont(Font.BOLD) : new Font(Font.SANS_SERIF, Font.BOLD, 12);
            g.setFont(f);
            FontMetrics fm = g.getFontMetrics();
            String text = String.format(Locale.ROOT, "%.1f°", value);
            // Any value within 0.05 of zero is shown as a plain "0°" and not as "0.0°".
            if (Math.abs(value) < 0.05)
                text = "0°";
            g.drawString(text, mid - fm.stringWidth(text) / 2, fm.getAscent());
            g.setColor(dim);
        } finally {
            g.dispose();
        }
    }
}
