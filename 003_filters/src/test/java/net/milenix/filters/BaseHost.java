package net.milenix.filters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.milenix.filterManager.FilterManager;
import net.milenix.filterManager.MileNixImageFilter;

/** Test helper for the base filters' tests: drives a filter as the host does. */
final class BaseHost implements FilterManager {
    BufferedImage shown;
    Cursor cursor;

    public void setGUIImage(BufferedImage image) {
        shown = image;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Opens the filter on a preview as the host's Filters menu does. */
    static BaseHost open(MileNixImageFilter filter, BufferedImage preview) {
        BaseHost host = new BaseHost();
        filter.setFilterManager(host);
        filter.init();
        filter.setPreviewImage(preview);
        filter.getControls();
        return host;
    }

    /** Runs on the event thread, as the host's events do. */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** An image whose red rises to the right and green downwards, with a blue square top left. */
    static BufferedImage gradient(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                bi.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | (x < w / 4 && y < h / 4 ? 255 : 0));
        return bi;
    }

    /** An image in two halves, left and right. */
    static BufferedImage halves(int w, int h, Color left, Color right) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(left);
        g.fillRect(0, 0, w / 2, h);
        g.setColor(right);
        g.fillRect(w / 2, 0, w - w / 2, h);
        g.dispose();
        return bi;
    }

    /** The image turned or mirrored by t, which maps fractions of it to fractions of the result. */
    static BufferedImage reoriented(BufferedImage bi, AffineTransform t) {
        boolean swap = Math.abs(t.getScaleX()) < 1e-9;
        int w = swap ? bi.getHeight() : bi.getWidth();
        int h = swap ? bi.getWidth() : bi.getHeight();
        AffineTransform px = AffineTransform.getScaleInstance(w, h);
        px.concatenate(t);
        px.scale(1.0 / bi.getWidth(), 1.0 / bi.getHeight());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(bi, px, null);
        g.dispose();
        return out;
    }

    /** Mean difference per channel of b from a, with a scaled to b's size. */
    static double difference(BufferedImage a, BufferedImage b) {
        BufferedImage s = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.drawImage(a, 0, 0, b.getWidth(), b.getHeight(), null);
        g.dispose();
        long sum = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                for (int shift = 0; shift < 24; shift += 8)
                    sum += Math.abs((s.getRGB(x, y) >> shift & 255) - (b.getRGB(x, y) >> shift & 255));
        return sum / (3.0 * b.getWidth() * b.getHeight());
    }

    static BufferedImage copy(BufferedImage bi) {
        BufferedImage c = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.createGraphics().drawImage(bi, 0, 0, null);
        return c;
    }

    /** Writes the filter with XMLEncoder and reads it back, as the host's Save and reopen do. */
    @SuppressWarnings("unchecked")
    static <T> T xml(T filter) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XMLEncoder out = new XMLEncoder(bytes)) {
            out.setExceptionListener(ex -> {
                throw new AssertionError(ex);
            });
            out.writeObject(filter);
        }
        try (XMLDecoder in = new XMLDecoder(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    /** The components of a type inside a container, in order. */
    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }
}
