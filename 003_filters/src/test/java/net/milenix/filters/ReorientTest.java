/*
 * Checks that four filters follow a turn or a mirror of the photo. Each filter is set away from
 * its neutral state, and reorienting it and then rendering the transformed photo must give its
 * first result transformed the same way. Each supplier builds a fresh filter, so both transforms
 * start from the same setting.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;

import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;

/** A filter that follows a turn or mirror of the photo renders the turned or mirrored result. */
public class ReorientTest {

    @SuppressWarnings("unchecked")
    private static final Supplier<MileNixImageFilter>[] FILTERS = new Supplier[] { () -> {
        FlipFilterPlugin f = new FlipFilterPlugin();
        f.setFlipHorizontally(true);
        return f;
    }, () -> {
        StraightenFilterPlugin f = new StraightenFilterPlugin();
        f.setAngle_out(25);
        return f;
    }, () -> {
        CroppingFilterPlugin f = new CroppingFilterPlugin();
        f.restore(List.of(0.1, 0.2, 0.7, 0.9, 10.0));
        return f;
    }, () -> {
        RegionPixelateFilterPlugin f = new RegionPixelateFilterPlugin();
        f.setPixelSize(50);
        f.setRegion("0.1,0.1 0.4,0.1 0.4,0.5 0.1,0.5");
        return f;
    } };

    @Test
    public void filtersFollowATurnAndAMirror() {
        BufferedImage in = BaseHost.gradient(200, 100);
        for (AffineTransform t : new AffineTransform[] { Reorientation.turnRight(), Reorientation.mirror() }) {
            for (Supplier<MileNixImageFilter> make : FILTERS) {
                MileNixImageFilter f = make.get();
                BufferedImage before = f.renderImage(BaseHost.copy(in));
                ((Reorientable) f).reorient(t, new Dimension(200, 100));
                BufferedImage after = f.renderImage(BaseHost.reoriented(in, t));
                String at = f.getClass().getSimpleName() + " " + t;
                // Differences up to 2 are accepted, and the message names the filter class and the
                // transform.
                assertEquals(at, 0, BaseHost.difference(BaseHost.reoriented(before, t), after), 2);
            }
        }
    }
}
