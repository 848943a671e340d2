/*
 * Checks the Straighten filter's sizes and drawing. For each resize option, portrait and landscape
 * inputs and several angles, getModifiedSize must announce exactly the size renderImage then
 * produces. In keep-size mode, a turned black photo must leave its corners white while the centre
 * stays black.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class StraightenFilterPluginTest {

    @Test
    public void announcedSizeIsTheRenderedSizeInEveryResizeMode() {
        StraightenFilterPlugin f = new StraightenFilterPlugin();
        // Resize options 0, 1 and 2 are tried by number.
        for (int mode = 0; mode < 3; mode++) {
            f.setResizeOption(mode);
            for (Dimension d : new Dimension[] { new Dimension(300, 400), new Dimension(400, 300) }) {
                for (double angle : new double[] { 0, 10, -30 }) {
                    f.setAngle_out(angle);
                    BufferedImage out = f.renderImage(new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB));
                    String at = mode + " " + d + " " + angle;
                    // The message names the mode, size and angle of a failing case.
                    assertEquals(at, new Dimension(out.getWidth(), out.getHeight()), f.getModifiedSize(d, null));
                }
            }
        }
    }

    @Test
    public void anAngleTurnsThePhotoOverTheBackground() {
        StraightenFilterPlugin f = new StraightenFilterPlugin();
        f.setResizeOption(StraightenFilterPlugin.RESIZE_KEEP_SIZE);
        BufferedImage in = BaseHost.halves(200, 100, Color.BLACK, Color.BLACK);
        BaseHost.open(f, in);
        f.setAngle_out(20);
        BufferedImage out = f.renderImage(BaseHost.copy(in));
        // The corner, no longer covered by the turned photo, shows white.
        assertEquals(Color.WHITE.getRGB(), out.getRGB(0, 0));
        assertEquals(Color.BLACK.getRGB(), out.getRGB(100, 50));
        f.setResizeOption(StraightenFilterPlugin.RESIZE_ENLARGE);
        // In enlarge mode the width changes from the input's 200.
        assertNotEquals(200, f.renderImage(BaseHost.copy(in)).getWidth());
    }
}
