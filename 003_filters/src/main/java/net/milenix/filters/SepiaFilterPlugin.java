/*
 * Tints an image toward sepia by blending each pixel's grayscale-derived tone with its original
 * colour, weighted by a strength from 0 to 100 set through a slider. The slider's setter stores
 * the strength and re-renders. state and restore save and reload the strength as a boxed Integer.
 */
package net.milenix.filters;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.StatefulFilter;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;
import se.dradedex.util.GraphicsUtilities;

public class SepiaFilterPlugin extends BasicFilter implements StatefulFilter {
    private static final long serialVersionUID = 6592860195353596506L;

    public static final int DEFAULT_STRENGTH = 100;
    
    protected int strength = DEFAULT_STRENGTH;

    protected transient SliderControl control;

    public SepiaFilterPlugin() {
        name = Msg.getString(this, "filters.sepia.name");
        shortName = Msg.getString(this, "filters.sepia.shortName");
        icon = Icons.small("sepia");
        author = "Alex Sample";
        version = "1.0";
        description = Msg.getString(this, "filters.sepia.description");
        category = FilterProperties.FilterCategory.OTHER;
        prescale = false;
        postscale = true;
    }

    @Override
    public JPanel getControls() {
        // The control is built on the first call and reused on every later call.
        if (control == null) {
            control = new SliderControl(this, "filters.sepia.strength", 0, 100, DEFAULT_STRENGTH, this::getStrength, strength -> {
                setStrength(strength);
                renderImage();
            });
        }

        return control;
    }

    @Override
    protected BufferedImage cloneBufferedImage(BufferedImage bi) {
        // Returns the image itself rather than a copy. renderImage writes its result into a new
        // image, so the input's pixels are left unmodified.
        return bi;
    }
        
    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        BufferedImage out = GraphicsUtilities.createEmptyImage(bi);
        for (int x = 0; x < bi.getWidth(); x++) {
            for (int y = 0; y < bi.getHeight(); y++) {
                int rgb = bi.getRGB(x, y);
                // The arithmetic shift sign-extends alpha, but the & 0xff used when repacking
                // restores the 0 to 255 value.
                int alpha = (rgb & 0xff000000) >> 24;
                int r = (rgb & 0x00ff0000) >> 16;
                int g = (rgb & 0x0000ff00) >> 8;
                int b = (rgb & 0x000000ff);
                // Converts the pixel to grayscale
                int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                // Now apply the sepia red tone
                int rn = (int) (gray * 1.3 * (strength / 100.0f) + r * (1 - strength / 100.0f));
                // Red is the gray value boosted by 1.3, so it can pass 255, hence this clamp;
                // green and blue cannot exceed 255. Example at strength 100 with r=200, g=100,
                // b=50: gray is 124, red 161, green 124, and blue 124*2/3 = 82, because the
                // integer division happens first.
                if (rn > 255) rn = 255;
                int gn = (int) (gray * (strength / 100.0f) + g * (1 - strength / 100.0f));
                int bn = (int) (gray * 2 / 3 * (strength / 100.0f) + b * (1 - strength / 100.0f));
                rgb = (alpha & 0xff) << 24 | (rn & 0xff) << 16 | (gn & 0xff) << 8 | bn & 0xff;
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }
    
    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public boolean isNeutral() {
        // At strength 0 every channel equals its input, so the filter leaves the image unchanged.
        return strength <= 0;
    }
    
    public Object state() {
        return strength;
    }

    public void restore(Object state) {
        // The state must be the Integer produced by state(); any other type fails on the cast.
        strength = (int) state;
    }
    
    
}
