/*
 * Tests the crop filter by feeding it synthetic mouse and key events and reading its state. The
 * state is five numbers: the crop's corners as fractions of the photo, then an angle. The tests
 * cover corner and inside drags, aspect ratios, nudging keys, cancelling a drag, guides, the
 * straightening dial, and Use last and Reset with storing and reopening.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

/** The crop filter driven on a 400x300 preview, where the whole photo shows at 60..340 x 45..255. */
public class CroppingFilterPluginTest {

    /**
     * One shared panel is the source of every synthetic event. The filter is called directly, so
     * the panel is never shown.
     */
    private static final JPanel VIEW = new JPanel();

    private CroppingFilterPlugin crop;
    private BaseHost host;

    private CropControl open(int w, int h) {
        crop = new CroppingFilterPlugin();
        host = BaseHost.open(crop, BaseHost.gradient(w, h));
        return (CropControl) crop.getControls();
    }

    /**
     * Drags carry the left-button-down mask with no changed button. Every other event names button
     * 1 and carries no mask.
     */
    private static MouseEvent mouse(int id, int x, int y, int clicks) {
        int mods = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        return new MouseEvent(VIEW, id, 0, mods, x, y, clicks, false, id == MouseEvent.MOUSE_DRAGGED ? 0 : 1);
    }

    /**
     * Makes a single drag step. Leaving out the release keeps the gesture open, which the Escape
     * check needs.
     */
    private void drag(int x1, int y1, int x2, int y2, boolean release) {
        crop.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1));
        crop.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0));
        if (release)
            crop.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1));
    }

    private void key(int code, int mods) {
        crop.keyPressed(new KeyEvent(VIEW, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
    }

    private double[] state() {
        return ((List<?>) crop.state()).stream().mapToDouble(v -> (Double) v).toArray();
    }

    /** The crop's width over its height, in pixels of the preview. */
    private double ratio() {
        double[] s = state();
        // Fractions are multiplied by the preview size: the whole 400x300 photo gives 400/300,
        // about 1.333.
        return (s[2] - s[0]) * crop.width / ((s[3] - s[1]) * crop.height);
    }

    private static JButton button(JComponent root, String hintKey) {
        String hint = se.dradedex.milenix.Msg.getString(CropControl.class, hintKey);
        return BaseHost.find(root, JButton.class).stream().filter(b -> hint.equals(b.getToolTipText())).findFirst().get();
    }

    private static JComponent header(CropControl c) {
        return (JComponent) c.getClientProperty("JCollapsiblePanel.headerComponent");
    }

    @Test
    public void draggingACornerResizesAndDraggingInsideMovesTheCrop() throws Exception {
        BaseHost.edt(() -> {
            open(400, 300);
            crop.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 340, 255, 0));
            assertEquals(Cursor.SE_RESIZE_CURSOR, host.cursor.getType());
            // the whole photo keeps its own ratio: the corner takes the wider side
            drag(340, 255, 270, 200, true);
            // Going 70 left and 55 up takes 70/280 = 0.25 of the width and 55/210, about 0.26, of
            // the height. The kept width of 0.75 then sets both sides.
            assertEquals(List.of(0.0, 0.0, 0.75, 0.75, 0.0), crop.state());
            drag(200, 150, 180, 170, true);
            double[] s = state();
            // The expected left edge is 20 view pixels at a scale of 280/300, taken over 400: 20 x
            // 300/280/400, about 0.054. The top stays at 0.
            assertEquals(20 / (280 / 300.0) / 400, s[0], 1e-4);
            assertEquals(0, s[1], 1e-9);
            assertEquals(0.75, s[2] - s[0], 1e-6);
            BufferedImage out = crop.renderImage(BaseHost.gradient(800, 600));
            // The crop keeps 0.75 of each side, so an 800x600 photo renders as 600x450.
            assertEquals(new Dimension(600, 450), new Dimension(out.getWidth(), out.getHeight()));
        });
    }

    @Test
    public void aspectRatiosTurnKeysAndEscape() throws Exception {
        BaseHost.edt(() -> {
            CropControl c = open(400, 300);
            JComboBox<?> aspect = BaseHost.find(c, JComboBox.class).get(0);
            // Index 2 gives a ratio of 1 and index 11 a ratio of 1.5. X then turns the latter to
            // 2:3, and the item's label follows.
            aspect.setSelectedIndex(2);
            assertEquals(1, ratio(), 1e-3);
            aspect.setSelectedIndex(11);
            assertEquals(1.5, ratio(), 1e-3);
            key(KeyEvent.VK_X, 0);
            assertEquals(2 / 3.0, ratio(), 1e-3);
            assertEquals("2:3", aspect.getItemAt(11));
            double x1 = state()[0];
            // Together, both Alt presses must move the left edge by 11/0.7/400, about 0.039.
            key(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
            key(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
            // eleven steps of the preview at a zoom of 0.7
            assertEquals(x1 + 11 / 0.7 / 400, state()[0], 1e-4);
            Object before = crop.state();
            // The drag stays open while Escape is pressed. The later release must not commit it,
            // so the state is unchanged.
            drag(270, 255, 230, 220, false);
            key(KeyEvent.VK_ESCAPE, 0);
            crop.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 230, 220, 1));
            assertEquals(before, crop.state());
            aspect.setSelectedIndex(0);
            // Index 0 leaves the ratio free. The expected ratio is then 190/0.7/300, about 0.905.
            drag(270, 150, 320, 150, true);
            assertEquals(190 / 0.7 / 300, ratio(), 1e-3);
        });
    }

    @Test
    public void guidesAreChosenInTheControlOrWithTheKey() throws Exception {
        // The chosen guide is static and outlives this filter. It is saved here and put back at
        // the end so other tests see it unchanged.
        CroppingFilterPlugin.Guide was = CroppingFilterPlugin.guide();
        BaseHost.edt(() -> {
            CropControl c = open(400, 300);
            JComboBox<?> guides = BaseHost.find(c, JComboBox.class).get(1);
            JButton spiral = button(c, "filters.cropping.turnSpiralHint");
            guides.setSelectedIndex(CroppingFilterPlugin.Guide.NONE.ordinal());
            BufferedImage none = BaseHost.copy(host.shown);
            guides.setSelectedIndex(CroppingFilterPlugin.Guide.THIRDS.ordinal());
            assertNotEquals(0, BaseHost.difference(none, host.shown), 0);
            guides.setSelectedIndex(CroppingFilterPlugin.Guide.GOLDEN_SPIRAL.ordinal());
            assertTrue(spiral.isEnabled());
            // O turns the guides off. The combo box follows, and the spiral's turn button is
            // disabled.
            key(KeyEvent.VK_O, 0);
            assertEquals(CroppingFilterPlugin.Guide.NONE, CroppingFilterPlugin.guide());
            assertEquals(0, guides.getSelectedIndex());
            assertFalse(spiral.isEnabled());
            crop.chooseGuide(was);
        });
    }

    @Test
    public void theDialStraightensWithinThePhotoAndDoubleClickLevelsIt() throws Exception {
        BaseHost.edt(() -> {
            CropControl c = open(400, 300);
            AngleDial dial = BaseHost.find(c, AngleDial.class).get(0);
            MouseListener m = dial.getMouseListeners()[0];
            // Pressing at x 80 and dragging to x 10 must set the angle to 10 and pull the crop
            // inside the photo.
            m.mousePressed(new MouseEvent(dial, MouseEvent.MOUSE_PRESSED, 0, 0, 80, 20, 1, false, 1));
            dial.getMouseMotionListeners()[0].mouseDragged(new MouseEvent(dial, MouseEvent.MOUSE_DRAGGED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, 10, 20, 0, false, 0));
            m.mouseReleased(new MouseEvent(dial, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 20, 1, false, 1));
            double[] s = state();
            assertEquals(10, s[4], 1e-9);
            assertTrue(s[0] > 0 && s[1] > 0);
            Dimension full = new Dimension(800, 600);
            BufferedImage out = crop.renderImage(BaseHost.gradient(full.width, full.height));
            assertEquals(crop.getModifiedSize(full, null), new Dimension(out.getWidth(), out.getHeight()));
            // A press with a click count of 2 on the dial must return the filter to neutral.
            m.mousePressed(new MouseEvent(dial, MouseEvent.MOUSE_PRESSED, 0, 0, 80, 20, 2, false, 1));
            assertTrue(crop.isNeutral());
        });
    }

    @Test
    public void useLastResetStateAndReopening() throws Exception {
        BaseHost.edt(() -> {
            CropControl c = open(400, 300);
            BaseHost.find(c, JComboBox.class).get(0).setSelectedIndex(11);
            drag(200, 150, 150, 150, true);
            Object saved = crop.state();
            CroppingFilterPlugin first = crop;
            // stored() records these settings for Use last, and the XML round trip must keep the
            // state.
            crop.stored();
            CroppingFilterPlugin back = BaseHost.xml(crop);
            assertEquals(saved, back.state());

            c = open(800, 600);
            // The 800x600 photo has the same 4:3 shape. After continueFrom, the ratio must still
            // be 1.5.
            crop.continueFrom(first);
            assertEquals(1.5, ratio(), 1e-3);
            JButton useLast = button(header(c), "filters.cropping.useLastHint");
            assertTrue(useLast.isEnabled());
            useLast.doClick();
            assertEquals(saved, crop.state());
            JButton reset = button(header(c), "filters.cropping.resetHint");
            reset.doClick();
            assertTrue(crop.isNeutral() && !reset.isEnabled());
            // A restored state must survive a new preview of the same shape.
            crop.restore(saved);
            crop.setPreviewImage(BaseHost.gradient(800, 600));
            assertEquals(saved, crop.state());

            // For a portrait 300x400 photo, Use last must be disabled.
            c = open(300, 400);
            assertFalse(button(header(c), "filters.cropping.useLastHint").isEnabled());
        });
    }
}
