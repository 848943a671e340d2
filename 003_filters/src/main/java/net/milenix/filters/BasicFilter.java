package net.milenix.filters;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.milenix.filterManager.FilterManager;
import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.MileNixImageFilter;

/**
 * Base of every filter. The host hands it the filter manager and a preview image; the filter
 * renders a copy of the preview with {@link #renderImage(BufferedImage)} and hands the result to
 * the filter manager. Mouse and key events on the preview do nothing unless a filter overrides
 * them.
 */
public class BasicFilter implements MileNixImageFilter, Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected String shortName;
    protected String author;
    protected String version;
    protected String description;
    protected transient Icon icon;
    protected FilterProperties.FilterCategory category;
    /** Whether the host scales the image before (prescale) or after (postscale) the filter. */
    protected boolean prescale;
    protected boolean postscale;
    /** Size of the preview image. */
    protected int width;
    protected int height;
    protected transient BufferedImage inputImage;
    protected transient BufferedImage outputImage;
    /** The host's filter manager, null until the host hands it over. */
    protected transient FilterManager filterManager;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void setFilterManager(FilterManager filterManager) {
        this.filterManager = filterManager;
    }

    @Override
    public void init() {
    }

    /**
     * The filter's own work; the base leaves the image as it is.
     */
    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        return bi;
    }

    /**
     * Renders the preview again after a setting changed.
     */
    public void renderImage() {
        renderPreview();
    }

    /**
     * Renders a copy of the preview, keeps it as the output and hands it to the filter manager.
     */
    public void renderPreview() {
        if (inputImage == null) {
            return;
        }
        outputImage = renderImage(cloneBufferedImage(inputImage));
        if (filterManager != null) {
            filterManager.setGUIImage(outputImage);
        }
    }

    @Override
    public void setPreviewImage(BufferedImage bi) {
        inputImage = bi;
        width = bi.getWidth();
        height = bi.getHeight();
        renderPreview();
    }

    /**
     * No controls by default.
     */
    @Override
    public JPanel getControls() {
        return null;
    }

    @Override
    public void paint(Graphics g) {
        if (outputImage != null) {
            g.drawImage(outputImage, 0, 0, null);
        }
    }

    /**
     * A copy that renderImage may change without touching the preview.
     */
    protected BufferedImage cloneBufferedImage(BufferedImage bi) {
        BufferedImage copy = new BufferedImage(bi.getColorModel(),
                bi.getRaster().createCompatibleWritableRaster(bi.getWidth(), bi.getHeight()),
                bi.isAlphaPremultiplied(), null);
        bi.copyData(copy.getRaster());
        return copy;
    }

    @Override
    public void dispose() {
        inputImage = null;
        outputImage = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
