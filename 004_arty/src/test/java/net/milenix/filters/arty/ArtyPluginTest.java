/*
 * Checks the Arty plugin through its own controls. A stub FilterManager keeps the last image the
 * filter shows. Each test compares that image, or a fresh render, against the effect's filter
 * applied directly or against the untouched photo. Selecting a row in the ArtySelector list must
 * switch the plugin's effect; none must leave the photo unchanged and the filter neutral; restore
 * must bring back the effect captured by state.
 */
package net.milenix.filters.arty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.milenix.filterManager.FilterManager;

public class ArtyPluginTest {
    /**
     * Written by the stub manager; null until the filter first shows an image.
     */
    private BufferedImage shown;

    /** The host's side: the image the filter shows last. */
    private final FilterManager manager = new FilterManager() {
        public void setGUIImage(BufferedImage image) {
            shown = image;
        }

        // Cursor calls are accepted and ignored.
        public void setCursor(Cursor cursor) {
        }

        public Cursor getCursor() {
            return null;
        }
    };

    private static BufferedImage photo() {
        // A 60 by 40 gradient with a yellow oval, giving every effect colour, tone and edges to
        // change.
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(200, 60, 20), 60, 40, new Color(30, 90, 220)));
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.YELLOW);
        g.fillOval(15, 10, 25, 20);
        g.dispose();
        return img;
    }

    private static int[] rgb(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    private ArtyPlugin open(BufferedImage img) {
        ArtyPlugin filter = new ArtyPlugin();
        filter.setFilterManager(manager);
        filter.init();
        filter.setPreviewImage(img);
        return filter;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choosingAnEffectRendersThePhotoWithIt() throws Exception {
        BufferedImage img = photo();
        ArtyPlugin filter = open(img);
        JFrame frame = new JFrame();
        frame.add(filter.getControls());
        // Packed into a frame so the list sits in a realized window while it is selected.
        frame.pack();
        try {
            // The selector is taken as the first child of the controls, and the list as the
            // selector's first child.
            ArtySelector selector = (ArtySelector) filter.getControls().getComponent(0);
            JList<Effect> list = (JList<Effect>) selector.getComponent(0);
            for (Effect effect : Effect.values()) {
                // none is skipped here because it leaves the photo as it is; its own test covers
                // it.
                if (effect == Effect.none) {
                    continue;
                }
                // The selection is made on the event thread. The empty second call lets the work
                // that selection queued there finish before the checks.
                SwingUtilities.invokeAndWait(() -> list.setSelectedValue(effect, false));
                SwingUtilities.invokeAndWait(() -> { });
                assertEquals(effect, filter.getEffect());
                assertFalse(effect.name(), filter.isNeutral());
                // The shown image must equal the effect applied directly to the photo, pixel for
                // pixel.
                assertArrayEquals(effect.name(), rgb(effect.getFilter().filter(img, null)), rgb(shown));
                assertFalse(effect.name(), java.util.Arrays.equals(rgb(img), rgb(shown)));
                // A render of a new copy of the photo must differ from the input too.
                assertFalse(effect.name(), java.util.Arrays.equals(rgb(img), rgb(filter.renderImage(photo()))));
            }
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void noneLeavesThePhotoUnchangedAndIsNeutral() throws Exception {
        BufferedImage img = photo();
        ArtyPlugin filter = open(img);
        filter.setEffect(Effect.emboss);
        filter.setEffect(Effect.none);
        // Flushes the work the effect changes queued on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(filter.isNeutral());
        assertArrayEquals(rgb(img), rgb(shown));
        assertArrayEquals(rgb(img), rgb(filter.renderImage(photo())));
    }

    @Test
    public void restoreGivesBackTheStatedEffect() throws Exception {
        ArtyPlugin filter = open(photo());
        filter.setEffect(Effect.pencilSketch);
        // state captures pencilSketch; restore after a switch to none must make it current and
        // non-neutral again.
        Object state = filter.state();
        filter.setEffect(Effect.none);
        filter.restore(state);
        assertEquals(Effect.pencilSketch, filter.getEffect());
        assertFalse(filter.isNeutral());
    }
}
