/*
 * Exercises five simple filters through the BaseHost helper. Each test builds a small image and
 * opens a filter on it, so the host's shown image follows every slider move, then checks pixel
 * values or counts on that image. slide moves the filter's first ExtendedSlider on the event
 * thread. spread counts mixed pixels across the middle row, so a stronger blur must give a larger
 * count. The last test renders each filter and a copy made by BaseHost.xml, and expects both to
 * match each other and to differ from the input.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.filters.components.ExtendedSlider;

/** Blur, Sharpen, Sepia, Gamma and Flip, opened and saved as the host does. */
public class SimpleFiltersTest {

    /**
     * Mid grey; with a lighter right side of 150 it gives the sharpen test a step of 50 per
     * channel.
     */
    private static final Color GREY = new Color(100, 100, 100);

    /** Moves the filter's one slider as the user does. */
    private static void slide(BasicFilter f, int value) throws Exception {
        // Takes the first ExtendedSlider among the controls, so a filter with more than one slider
        // gets only its first one moved.
        ExtendedSlider s = BaseHost.find(f.getControls(), ExtendedSlider.class).get(0);
        // The value is set through BaseHost.edt, the way a user's drag reaches the slider on the
        // event thread.
        BaseHost.edt(() -> s.getSlider().setValue(value));
    }

    /** How many pixels of the middle row differ from the left and right colours. */
    private static int spread(BufferedImage bi) {
        int n = 0;
        // Only the middle row is read. A pixel counts when it matches neither end of that row, so
        // on a black and white input every grey the blur mixed in adds one.
        int y = bi.getHeight() / 2;
        for (int x = 0; x < bi.getWidth(); x++)
            if (bi.getRGB(x, y) != bi.getRGB(0, y) && bi.getRGB(x, y) != bi.getRGB(bi.getWidth() - 1, y))
                n++;
        return n;
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        // Zero means the two images match pixel for pixel, as BaseHost.difference measures it.
        return BaseHost.difference(a, b) == 0;
    }

    @Test
    public void blurSliderBlursMoreWhenStrongerAndNotAtZero() throws Exception {
        BufferedImage preview = BaseHost.halves(400, 300, Color.BLACK, Color.WHITE);
        BlurFilterPlugin blur = new BlurFilterPlugin();
        BaseHost host = BaseHost.open(blur, preview);
        slide(blur, 50);
        int half = spread(host.shown);
        // The state taken at strength 50 is put back below with restore. A fresh render of the
        // preview must then give the same spread the live preview had at 50.
        Object state = blur.state();
        slide(blur, 100);
        assertTrue(half > 0 && spread(host.shown) > half);
        // At zero the filter must report itself neutral, and the shown image must equal the input.
        slide(blur, 0);
        assertTrue(blur.isNeutral() && same(preview, host.shown));
        blur.restore(state);
        assertEquals(half, spread(blur.renderImage(BaseHost.copy(preview))));
    }

    @Test
    public void sharpenSliderRaisesTheStepAtAnEdge() throws Exception {
        BufferedImage preview = BaseHost.halves(40, 20, GREY, new Color(150, 150, 150));
        SharpenFilterPlugin sharpen = new SharpenFilterPlugin();
        BaseHost host = BaseHost.open(sharpen, preview);
        // Sharpening pushes the two sides of the edge apart, each within 1, reading only the blue
        // byte: the dark pixel at column 19 drops from 100 to about 85, and the light one at
        // column 20 rises from 150 to about 165.
        assertEquals(85, host.shown.getRGB(19, 10) & 255, 1);
        assertEquals(165, host.shown.getRGB(20, 10) & 255, 1);
        slide(sharpen, 0);
        assertTrue(sharpen.isNeutral() && same(preview, host.shown));
    }

    @Test
    public void sepiaSliderBlendsTowardsWarmTone() throws Exception {
        BufferedImage preview = BaseHost.halves(10, 10, new Color(200, 200, 200), Color.BLUE);
        SepiaFilterPlugin sepia = new SepiaFilterPlugin();
        BaseHost host = BaseHost.open(sepia, preview);
        assertEquals(new Color(255, 200, 133), new Color(host.shown.getRGB(1, 1)));
        slide(sepia, 50);
        // Green stays 200 and blue sits at 166, halfway between the grey's 200 and the full tone's
        // 133.
        assertEquals(new Color(230, 200, 166), new Color(host.shown.getRGB(1, 1)));
        slide(sepia, 0);
        assertTrue(sepia.isNeutral() && same(preview, host.shown));
    }

    @Test
    public void gammaHasNoControlsAndBrightensEachChannelByItsOwnValue() {
        GammaFilterPlugin gamma = new GammaFilterPlugin();
        BaseHost.open(gamma, BaseHost.halves(4, 4, GREY, GREY));
        // Gamma offers no panel, so its values are set through its setters.
        assertNull(gamma.getControls());
        gamma.setGammaR(2);
        gamma.setGammaB(0.5);
        BufferedImage out = gamma.renderImage(BaseHost.halves(4, 4, new Color(64, 64, 64), Color.WHITE));
        // Each channel of 64 follows its own gamma, consistent with 255·(64/255)^(1/gamma): red
        // with 2 gives 255·0.501 ≈ 127, blue with 0.5 gives 255·0.063 ≈ 16, and green, left unset,
        // stays 64.
        assertEquals(new Color(127, 64, 16), new Color(out.getRGB(0, 0)));
    }

    @Test
    public void flipMirrorsEachWayAndMapsPointsBack() {
        BufferedImage in = BaseHost.gradient(100, 60);
        FlipFilterPlugin flip = new FlipFilterPlugin();
        BaseHost.open(flip, in);
        // First pass flips horizontally only, the second vertically only.
        for (boolean h : new boolean[] { true, false }) {
            flip.setFlipHorizontally(h);
            flip.setFlipVertically(!h);
            BufferedImage out = flip.renderImage(BaseHost.copy(in));
            for (int[] p : new int[][] { { 0, 0 }, { 30, 50 }, { 99, 12 } }) {
                // Pixel centres (+0.5) are mapped back to the input. The truncated result must
                // name the input pixel that the output pixel came from.
                Point2D back = flip.toInput(p[0] + 0.5, p[1] + 0.5, new Dimension(100, 60));
                assertEquals(in.getRGB((int) back.getX(), (int) back.getY()), out.getRGB(p[0], p[1]));
                // In a 100 by 60 image, mirroring sends column x to 99 − x and row y to 59 − y;
                // for example, output (30, 50) flipped horizontally reads input (69, 50).
                assertEquals(in.getRGB(h ? 99 - p[0] : p[0], h ? p[1] : 59 - p[1]), out.getRGB(p[0], p[1]));
            }
        }
    }

    @Test
    public void settingsSurviveTheXmlTheHostWrites() {
        BlurFilterPlugin blur = new BlurFilterPlugin();
        blur.setStrength(70);
        SharpenFilterPlugin sharpen = new SharpenFilterPlugin();
        sharpen.setStrength(80);
        SepiaFilterPlugin sepia = new SepiaFilterPlugin();
        sepia.setStrength(40);
        GammaFilterPlugin gamma = new GammaFilterPlugin();
        gamma.setGammaG(1.7);
        FlipFilterPlugin flip = new FlipFilterPlugin();
        flip.setFlipVertically(true);
        StraightenFilterPlugin straighten = new StraightenFilterPlugin();
        straighten.setAngle_out(12);
        straighten.setResizeOption(StraightenFilterPlugin.RESIZE_ENLARGE);
        BufferedImage in = BaseHost.gradient(200, 150);
        // Each filter must change the gradient and give the same pixels after the trip through
        // BaseHost.xml; this includes Straighten at angle 12 in enlarge mode.
        for (MileNixImageFilter f : new MileNixImageFilter[] { blur, sharpen, sepia, gamma, flip, straighten }) {
            BufferedImage saved = f.renderImage(BaseHost.copy(in));
            BufferedImage reopened = BaseHost.xml(f).renderImage(BaseHost.copy(in));
            // The filter's name labels a failing assertion.
            assertTrue(f.getName(), !same(in, saved) && same(saved, reopened));
        }
    }
}
