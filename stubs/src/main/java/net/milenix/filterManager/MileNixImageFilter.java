// Stand-in of the MileNix host: what the host asks of an image filter.
package net.milenix.filterManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The host opens a filter on an image: it hands it the filter manager, calls init(), gives it a
 * preview with setPreviewImage, shows the images the filter hands to setGUIImage with paint() over
 * them and getControls() beside them, passes mouse and key events on, and renders the full-size
 * image with renderImage.
 */
public interface MileNixImageFilter extends MouseListener, MouseMotionListener, KeyListener {
    String getName();

    Icon getIcon();

    void setFilterManager(FilterManager filterManager);

    void init();

    void setPreviewImage(BufferedImage preview);

    BufferedImage renderImage(BufferedImage image);

    JPanel getControls();

    void paint(Graphics g);

    void dispose();
}
