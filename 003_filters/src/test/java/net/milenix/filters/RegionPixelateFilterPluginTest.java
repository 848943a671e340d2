/*
 * Checks RegionPixelateFilterPlugin by painting a stroke on a 200 by 100 gradient preview and
 * testing which squares come out one flat colour. painted opens the plugin through BaseHost and
 * feeds it a click and two drags with button 1; the host comes back through a one-slot array. The
 * recorded region is then pixelated, partly erased, resized and cleared, and finally written to
 * XML and read back.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

import net.milenix.filters.components.ExtendedSlider;

public class RegionPixelateFilterPluginTest {

    private static final JPanel VIEW = new JPanel();

    private static MouseEvent mouse(int id, int x, int y, int button) {
        // Drags carry the button 1 down mask and no button, as AWT reports them; other events
        // carry the given button and no mask.
        int mods = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        return new MouseEvent(VIEW, id, 0, mods, x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? 0 : button);
    }

    /** Whether the square from (x, y) of side n is all one colour. */
    private static boolean block(BufferedImage bi, int x, int y, int n) {
        // Compares only the pixels on the two diagonals with the corner pixel.
        for (int i = 0; i < n; i++)
            if (bi.getRGB(x + i, y + i) != bi.getRGB(x, y) || bi.getRGB(x + n - 1 - i, y + i) != bi.getRGB(x, y))
                return false;
        return true;
    }

    private static RegionPixelateFilterPlugin painted(BufferedImage preview, BaseHost[] host) {
        RegionPixelateFilterPlugin f = new RegionPixelateFilterPlugin();
        host[0] = BaseHost.open(f, preview);
        // The stroke starts with a click at (50, 50) and runs through (100, 20) to (160, 20).
        f.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 50, 50, MouseEvent.BUTTON1));
        f.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 100, 20, 0));
        f.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 160, 20, 0));
        f.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 160, 20, MouseEvent.BUTTON1));
        return f;
    }

    @Test
    public void paintingOnThePreviewPixelatesBlocksOfTheChosenSizeUntilCleared() throws Exception {
        BufferedImage preview = BaseHost.gradient(200, 100);
        BaseHost[] host = new BaseHost[1];
        RegionPixelateFilterPlugin f = painted(preview, host);
        // 30 per thousand of the long side: blocks of 6 pixels
        assertTrue(block(host[0].shown, 48, 48, 6) && !block(preview, 48, 48, 6));
        // Blocks lie on a 6-pixel grid, since 48, 96 and 18 are multiples of 6, and x runs to 156
        // to cover the stroke up to 160.
        for (int x = 96; x < 162; x += 6)
            assertTrue(x + " 18", block(host[0].shown, x, 18, 6));
        // Points come with the preview size, and y 40 lies off the stroke.
        assertTrue(f.hasPartAt(130, 20, 200, 100) && !f.hasPartAt(130, 40, 200, 100));
        // A right click where the stroke began erases there and restores the preview's pixel.
        f.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 50, 50, MouseEvent.BUTTON3));
        assertEquals(preview.getRGB(48, 48), host[0].shown.getRGB(48, 48));

        ExtendedSlider size = BaseHost.find(f.getControls(), ExtendedSlider.class).get(0);
        // 60 per thousand of 200 gives blocks of 12, on a 12-pixel grid from (96, 12).
        BaseHost.edt(() -> size.getSlider().setValue(60));
        assertTrue(f.getPixelSize() == 60 && block(host[0].shown, 96, 12, 12));
        // The first button clears every part.
        BaseHost.edt(() -> BaseHost.find(f.getControls(), JButton.class).get(0).doClick());
        assertFalse(f.hasParts());
        assertEquals(0, BaseHost.difference(preview, host[0].shown), 0);
    }

    @Test
    public void regionAndPixelSizeAreWrittenAndReadBackAsXml() {
        RegionPixelateFilterPlugin f = painted(BaseHost.gradient(200, 100), new BaseHost[1]);
        f.setPixelSize(40);
        RegionPixelateFilterPlugin back = BaseHost.xml(f);
        assertEquals(f.getRegion(), back.getRegion());
        BufferedImage full = BaseHost.gradient(400, 200);
        // Each render gets its own copy, so full stays the reference; the saved render at 400 by
        // 200 differs from it, and the read-back plugin matches the saved one exactly.
        BufferedImage saved = f.renderImage(BaseHost.copy(full));
        assertNotEquals(0, BaseHost.difference(full, saved), 0);
        assertEquals(0, BaseHost.difference(saved, back.renderImage(BaseHost.copy(full))), 0);
    }
}
