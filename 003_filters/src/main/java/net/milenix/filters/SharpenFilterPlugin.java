/*
 * Sharpens an image by convolving it with a 3 by 3 kernel whose strength, from 0 to 100, comes
 * from a slider. Slider changes go through adjustStrength, which clamps the value and re-renders.
 * state and restore save and reload the strength as a boxed Integer.
 */
package net.milenix.filters;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JPanel;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.StatefulFilter;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

public class SharpenFilterPlugin extends BasicFilter implements StatefulFilter {
    private static final long serialVersionUID = 1720559385062856569L;

    public static final int DEFAULT_STRENGTH = 30;

    protected int strength = DEFAULT_STRENGTH;

    protected transient SliderControl control;

    public SharpenFilterPlugin() {
        name = Msg.getString(this, "filters.sharpen.name");
        shortName = Msg.getString(this,"filters.sharpen.shortName");
        icon = Icons.small("sharpen");
        author = "Alex Sample";
        version = "1.0";
        description = Msg.getString(this,"filters.sharpen.description");
        category = FilterProperties.FilterCategory.OTHER;
        prescale = false;
        postscale = true;
    }

    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        // At strength 0 or below the input is returned untouched, which matches isNeutral.
        if (strength <= 0) {
            return bi;
        }
        float k = strength / 100.0f;
        // The weights sum to 1 (1 + 4k - 4k), so flat areas keep their brightness while edges are
        // boosted. At strength 30, k is 0.3, the centre weight is 2.2 and each side neighbour is
        // -0.3.
        Kernel kernel = new Kernel(3, 3, new float[]{0.0f, -k, 0.0f, -k, 1.0f + 4.0f * k, -k, 0.0f, -k, 0.0f});

        // EDGE_NO_OP copies the one-pixel image border unchanged, because the kernel cannot be
        // centred there. Passing null lets the op create the destination image.
        BufferedImageOp op = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
        bi = op.filter(bi, null);
        return bi;
    }

    @Override
    public JPanel getControls() {
        if (control == null) {
            control = new SliderControl(this, "filters.blur.strength", 0, 100, DEFAULT_STRENGTH, this::getStrength, this::adjustStrength);
        }

        return control;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void adjustStrength(int strength) {
        // Unlike setStrength, this clamps to 0 to 100 before re-rendering, for example 120 becomes
        // 100.
        this.strength = Math.max(0, Math.min(100, strength));

        renderImage();
    }

    public boolean isNeutral() {
        return strength <= 0;
    }

    public Object state() {
        return strength;
    }

    public void restore(Object state) {
        strength = (int) state;
    }
}
