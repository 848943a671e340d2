/*
 * Checks RedEyeFilterPlugin against a synthetic face of skin, two red pupils with white
 * highlights, and red lips. Mouse and key events go straight to the plugin's handlers, and
 * BaseHost keeps the last preview the plugin showed in shown. The selected circle is read back
 * through getResizableObject. Each pixel is judged as either exactly the pupil red or dark with
 * red no stronger than green, which tells a treated pupil from an untouched one.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import net.milenix.filterManager.Reorientation;
import net.milenix.filters.components.ExtendedSlider;

public class RedEyeFilterPluginTest {
    static final int SKIN = 0xdcaa8c, RED = 0xc81e1e;
    final Component source = new JPanel();
    final BaseHost host = new BaseHost();
    final RedEyeFilterPlugin f = new RedEyeFilterPlugin();

    /** Skin with two red pupils (radius 6, a white highlight in the middle) and red lips. */
    static BufferedImage photo(int k) {
        // k scales the whole picture, so photo(2) is the same face at double size, used for
        // renders at full size.
        BufferedImage img = new BufferedImage(200 * k, 100 * k, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Distance to the nearer eye centre, (50k, 40k) or (150k, 40k).
                double e = Math.min(Math.hypot(x - 50 * k, y - 40 * k), Math.hypot(x - 150 * k, y - 40 * k));
                // The lips are a bar 20k wide around (100k, 80k), as red as the pupils but outside
                // any circle.
                boolean lips = Math.abs(x - 100 * k) < 10 * k && Math.abs(y - 80 * k) < 3 * k;
                // Within k of a centre lies the white highlight, and within 6k the red pupil.
                img.setRGB(x, y, e <= k ? 0xffffff : e <= 6 * k || lips ? RED : SKIN);
            }
        }
        return img;
    }

    void open(BufferedImage img) {
        // Host first, then init, then the preview: the same order in every test.
        f.setFilterManager(host);
        f.init();
        f.setPreviewImage(img);
    }

    void mouse(int id, int x, int y) {
        // No modifiers and button 1; a drag here is a single move between press and release.
        MouseEvent e = new MouseEvent(source, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
        if (id == MouseEvent.MOUSE_PRESSED) {
            f.mousePressed(e);
        } else if (id == MouseEvent.MOUSE_DRAGGED) {
            f.mouseDragged(e);
        } else {
            f.mouseReleased(e);
        }
    }

    void click(int x, int y) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    void drag(int x, int y, int toX, int toY) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    static boolean dark(BufferedImage img, int x, int y) {
        int rgb = img.getRGB(x, y);
        // Red below 60 and no more than 5 above green, which the untouched RED fails on both
        // counts.
        return ((rgb >> 16) & 0xff) < 60 && ((rgb >> 16) & 0xff) <= ((rgb >> 8) & 0xff) + 5;
    }

    static boolean red(BufferedImage img, int x, int y) {
        return (img.getRGB(x, y) & 0xffffff) == RED;
    }

    <T extends Component> List<T> controls(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : f.getControls().getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
        }
        return found;
    }

    double centreX() {
        // getX1 times 199 gives preview pixels on the 200-wide photo, the scale the assertions
        // use.
        return ((ResizableCircle) f.getResizableObject()).getX1() * 199;
    }

    @Test
    public void clickOnAnEyeDarkensTheRedInItsCircleOnly() {
        open(photo(1));
        // Before any click, the render leaves the pupil red.
        assertTrue(red(f.renderImage(photo(1)), 53, 40));
        click(50, 40);
        assertEquals(1, f.getObjectVector().size());
        assertEquals(50, centreX(), 0.5);
        assertTrue(dark(host.shown, 53, 40));
        // Save renders the photo at full size: the circle scales with it.
        BufferedImage full = photo(2);
        BufferedImage out = f.renderImage(full);
        // At double size the eye is at (100, 80), and (106, 80) and (94, 86), 6 and about 8.5
        // pixels from it, lie inside the doubled pupil.
        assertTrue(dark(out, 106, 80));
        assertTrue(dark(out, 94, 86));
        // Every pixel more than 12 from that eye must come out unchanged, including the other eye
        // and the lips.
        for (int y = 0; y < full.getHeight(); y++) {
            for (int x = 0; x < full.getWidth(); x++) {
                if (Math.hypot(x - 100, y - 80) > 12) {
                    assertEquals(x + "," + y, full.getRGB(x, y), out.getRGB(x, y));
                }
            }
        }
    }

    @Test
    public void draggingMovesAndResizesTheCircleAndArrowKeysNudgeIt() {
        open(photo(1));
        click(50, 40);
        // A press inside the circle and a release 100 pixels to the right move it over the other
        // eye.
        drag(50, 40, 150, 40);
        assertEquals(150, centreX(), 0.5);
        // The handle on the right of the circle.
        drag(156, 40, 165, 40);
        // Dragged to x 165, the handle sets the radius to 15, its distance from the centre at 150,
        // and the centre does not move.
        assertEquals(15, ((ResizableCircle) f.getResizableObject()).getRadius() * 199, 0.5);
        assertEquals(150, centreX(), 0.5);
        // The first eye is no longer covered and shows red again.
        assertTrue(red(host.shown, 53, 40));
        assertTrue(dark(host.shown, 153, 40));
        // Shift with Left moves the circle 10 pixels.
        f.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertEquals(140, centreX(), 0.5);
    }

    @Test
    public void aSecondCircleIsAddedByAClickBesideAndRemovedByTheControl() {
        open(photo(1));
        // A click away from any circle adds another one.
        click(50, 40);
        click(150, 40);
        assertEquals(2, f.getObjectVector().size());
        assertTrue(dark(host.shown, 53, 40));
        assertTrue(dark(host.shown, 153, 40));
        // A click on a circle picks it instead of adding one.
        click(50, 40);
        assertEquals(2, f.getObjectVector().size());
        assertEquals(50, centreX(), 0.5);
        // The second button removes the selected circle, here the left one.
        AbstractButton remove = controls(AbstractButton.class).get(1);
        remove.doClick();
        assertEquals(1, f.getObjectVector().size());
        assertTrue(red(host.shown, 53, 40));
        assertTrue(dark(host.shown, 153, 40));
        // The last circle removed leaves a fresh one to be placed, and nothing is changed.
        remove.doClick();
        // The count stays at 1, and the right eye is red again.
        assertEquals(1, f.getObjectVector().size());
        assertTrue(red(host.shown, 153, 40));
        // The first button is disabled once only the fresh circle remains.
        assertFalse(controls(AbstractButton.class).get(0).isEnabled());
    }

    @Test
    public void theControlsValuesChangeTheResult() {
        open(photo(1));
        click(50, 40);
        List<ExtendedSlider> sliders = controls(ExtendedSlider.class);
        // Slider 0 at 0 leaves the pupil red, and at 100 darkens it.
        sliders.get(0).getSlider().setValue(0);
        assertTrue(red(host.shown, 53, 40));
        sliders.get(0).getSlider().setValue(100);
        assertTrue(dark(host.shown, 53, 40));
        // Too short a reach stops at the highlight in the middle of the pupil.
        sliders.get(2).getSlider().setValue(0);
        assertTrue(red(host.shown, 53, 40));
        // The reach is a share of the radius, wherever the circle lies.
        click(150, 40);
        // After the new circle is added, a reach of 5 leaves (153, 40), 3 pixels from its centre,
        // red.
        sliders.get(2).getSlider().setValue(5);
        assertTrue(red(host.shown, 153, 40));
    }

    @Test
    public void eachCircleHasItsOwnNameAndTheReopenedPanelShowsTheSavedCircle() {
        open(photo(1));
        click(50, 40);
        // Names count up with each circle added.
        assertEquals("RedEyeCircle 0", f.getResizableObject().getName());
        click(150, 40);
        assertEquals("RedEyeCircle 1", f.getResizableObject().getName());
        List<ExtendedSlider> sliders = controls(ExtendedSlider.class);
        sliders.get(1).getSlider().setValue(80);
        sliders.get(2).getSlider().setValue(30);
        // The XML round trip yields a new plugin, which gets a host and a preview but no init
        // before its controls are read.
        RedEyeFilterPlugin back = BaseHost.xml(f);
        back.setFilterManager(host);
        back.setPreviewImage(photo(1));
        JFrame frame = new JFrame();
        // The controls are packed into a frame before they are read, and the frame is disposed
        // whatever the outcome.
        frame.add(back.getControls());
        frame.pack();
        try {
            List<ExtendedSlider> shown = BaseHost.find(back.getControls(), ExtendedSlider.class);
            // Slider 0 was never moved and reads 100, the other two keep 80 and 30, and the label
            // names the last circle.
            assertEquals(100, shown.get(0).getSlider().getValue());
            assertEquals(80, shown.get(1).getSlider().getValue());
            assertEquals(30, shown.get(2).getSlider().getValue());
            assertTrue(BaseHost.find(back.getControls(), JLabel.class).get(0).getText().contains("RedEyeCircle 1"));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void theCirclesFollowATurnOfThePhoto() {
        open(photo(1));
        click(50, 40);
        // turnRight gets the size of the photo before the turn.
        f.reorient(Reorientation.turnRight(), new Dimension(200, 100));
        BufferedImage p = photo(1);
        BufferedImage turned = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
        // Builds the clockwise quarter turn by hand: (x, y) moves to (99 - y, x) in a 100 by 200
        // image.
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                turned.setRGB(99 - y, x, p.getRGB(x, y));
            }
        }
        f.setPreviewImage(turned);
        // The treated eye at (50, 40) is now at (59, 50), so (59, 53) must be dark; the other eye,
        // now at (59, 150), keeps its red at (59, 153).
        assertTrue(dark(host.shown, 59, 53));
        assertTrue(red(host.shown, 59, 153));
    }
}
