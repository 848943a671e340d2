/*
 * Checks ShapesPlugin on white previews: adding each shape type, styling through its control,
 * moving and resizing with the mouse, keyboard commands, and an XML round trip. Events go straight
 * to the plugin's handlers, and BaseHost keeps the preview the plugin last showed. Private widgets
 * of ShapesControl are reached by field name through reflection, so renaming one of those fields
 * breaks these tests. Positions are fractions of the preview, and drawn only asks whether any
 * pixel is no longer white.
 */
package net.milenix.filters;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.Test;

import se.dradedex.component.JAlphaColorSelector;

public class ShapesPluginTest {
    private final Component source = new JPanel();
    /**
     * Set by open for each plugin, so it refers to the latest one.
     */
    private BaseHost host;

    private ShapesPlugin open(int w, int h) {
        ShapesPlugin f = new ShapesPlugin();
        host = BaseHost.open(f, white(w, h));
        return f;
    }

    private static BufferedImage white(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return bi;
    }

    private static int[] pixels(BufferedImage bi) {
        // Packed ARGB ints for the whole image, row by row.
        return bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
    }

    private static boolean drawn(BufferedImage bi) {
        for (int p : pixels(bi)) {
            // The alpha byte is masked off, so only a change of colour counts as drawn.
            if ((p & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    private static Object control(ShapesPlugin f, String field) throws Exception {
        // Reads the field from the panel that getControls returns, which must be a ShapesControl.
        java.lang.reflect.Field fd = ShapesControl.class.getDeclaredField(field);
        fd.setAccessible(true);
        return fd.get(f.getControls());
    }

    private void mouse(ShapesPlugin f, int id, int x, int y) {
        // Every event, the press included, carries the button 1 down mask.
        MouseEvent e = new MouseEvent(source, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
        if (id == MouseEvent.MOUSE_PRESSED) {
            f.mousePressed(e);
        } else if (id == MouseEvent.MOUSE_DRAGGED) {
            f.mouseDragged(e);
        } else {
            f.mouseReleased(e);
        }
    }

    private void drag(ShapesPlugin f, int x0, int y0, int x1, int y1) {
        mouse(f, MouseEvent.MOUSE_PRESSED, x0, y0);
        mouse(f, MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(f, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    private void key(ShapesPlugin f, int code, int modifiers) {
        f.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    private void type(ShapesPlugin f, char c) {
        f.keyTyped(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    public void eachAddButtonAddsItsShapeDrawnIntoTheImage() {
        for (int i = 0; i < ShapeItem.TYPES.length; i++) {
            String type = ShapeItem.TYPES[i];
            // A fresh plugin for each type, so each add starts from an empty list.
            ShapesPlugin f = open(200, 100);
            // The i-th add button sits in the first child panel of the controls, in the order of
            // TYPES, and its tooltip must be translated rather than the bare key.
            AbstractButton add = (AbstractButton) ((JPanel) f.getControls().getComponent(0)).getComponent(i);
            assertNotEquals("filters.shapes.add." + type, add.getToolTipText());
            add.doClick();
            assertEquals(1, f.getShapes().size());
            assertSame(f.getShapes().get(0), f.getSelected());
            assertEquals(type, f.getSelected().getType());
            assertTrue(type, drawn(host.shown));
            // A render at four times the preview size must show the shape too.
            assertTrue(type, drawn(f.renderImage(white(800, 400))));
        }
    }

    @Test
    public void controlStylesTheSelectedShapeAndReadsTheSameBack() throws Exception {
        // 333 by 197 is odd in both directions, and the render below at 666 by 394 doubles it, so
        // (333, 197) is its centre.
        ShapesPlugin f = open(333, 197);
        // With nothing selected, the control sets the style the next shape takes.
        ((AbstractButton) control(f, "fill")).doClick();
        f.addShape("rectangle");
        ShapeItem s = f.getSelected();
        assertTrue(s.isFill());

        ((AbstractButton) control(f, "border")).doClick();
        ((JAlphaColorSelector) control(f, "borderColor")).setColor(Color.GREEN);
        ((JAlphaColorSelector) control(f, "fillColor")).setColor(Color.BLUE);
        ((JSpinner) control(f, "lineWidth")).setValue(7);
        ((AbstractButton) control(f, "shadow")).doClick();
        ((JComboBox<?>) control(f, "fonts")).setSelectedItem("Serif");
        ((JSpinner) control(f, "textSize")).setValue(41);
        ((AbstractButton) control(f, "bold")).doClick();
        ((AbstractButton) control(f, "italic")).doClick();
        ((AbstractButton) control(f, "alignRight")).doClick();
        ((JAlphaColorSelector) control(f, "textColor")).setColor(Color.RED);

        // The border button turns the default border off, and alignRight gives alignment 2.
        assertFalse(s.isBorder());
        assertEquals(Color.GREEN, s.getBorderColor());
        assertEquals(Color.BLUE, s.getFillColor());
        assertTrue(s.isShadow());
        assertEquals("Serif", s.getFont());
        assertTrue(s.isBold() && s.isItalic());
        assertEquals(2, s.getTextAlignment());
        assertEquals(Color.RED, s.getTextColor());
        // lineWidthPx and textSizePx turn the stored values back into the 7 and 41 pixels that
        // were set.
        assertEquals(7, f.lineWidthPx(s));
        assertEquals(41, f.textSizePx(s));
        ((ShapesControl) f.getControls()).sync();
        assertEquals(7, ((JSpinner) control(f, "lineWidth")).getValue());
        assertEquals(41, ((JSpinner) control(f, "textSize")).getValue());
        // The round trip from pixels to relative width and back must be exact for every width from
        // 1 to 500.
        for (int px = 1; px <= 500; px++) {
            s.setLineWidth(f.relativeLineWidth(px));
            assertEquals(px, f.lineWidthPx(s));
        }
        // The rectangle, added in the middle, covers the centre of the double-size render, where
        // the blue fill shows opaque.
        assertEquals(Color.BLUE.getRGB(), f.renderImage(white(666, 394)).getRGB(333, 197));
    }

    @Test
    public void dragMovesAndHandleResizesOnThePreview() {
        ShapesPlugin f = open(200, 100);
        f.addShape("rectangle");
        ShapeItem s = f.getSelected();
        // A 30 px square in the middle: (85, 35) to (115, 65).
        drag(f, 100, 50, 120, 60);
        // Moved by (20, 10): x1 = 105 / 200 = .525 and y1 = 45 / 100 = .45.
        assertEquals(.525, s.getX1(), 1e-9);
        assertEquals(.45, s.getY1(), 1e-9);
        // (135, 75) is now the bottom-right handle; pulling it to (145, 80) sets x2 = .725 and y2
        // = .8 and leaves x1 alone.
        drag(f, 135, 75, 145, 80);
        assertEquals(.725, s.getX2(), 1e-9);
        assertEquals(.8, s.getY2(), 1e-9);
        assertEquals(.525, s.getX1(), 1e-9);
        // A move stops at the edge of the photo, keeping the size.
        drag(f, 120, 60, 500, 60);
        // The width of .2 is kept, so x2 stops at 1 and x1 at .8.
        assertEquals(1, s.getX2(), 1e-9);
        assertEquals(.8, s.getX1(), 1e-9);
        // A press on empty photo deselects; a press inside the moved shape, x 160 to 200 and y 45
        // to 80, selects it again.
        mouse(f, MouseEvent.MOUSE_PRESSED, 5, 5);
        assertNull(f.getSelected());
        mouse(f, MouseEvent.MOUSE_PRESSED, 190, 70);
        assertSame(s, f.getSelected());
    }

    @Test
    public void keysNudgeDuplicateOrderTypeAndDelete() {
        ShapesPlugin f = open(200, 100);
        f.addShape("ellipse");
        ShapeItem s = f.getSelected();
        double x = s.getX1(), y = s.getY1();
        key(f, KeyEvent.VK_RIGHT, 0);
        key(f, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        // Right moves one pixel, 1 / 200 = .005; Shift with Down moves 10 pixels, 10 / 100 = .1.
        assertEquals(x + .005, s.getX1(), 1e-9);
        assertEquals(y + .1, s.getY1(), 1e-9);

        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        key(f, KeyEvent.VK_D, shortcut);
        // The duplicate is selected and comes first in the list; Shortcut with Shift and B then
        // moves it behind s.
        ShapeItem copy = f.getSelected();
        assertNotSame(s, copy);
        assertEquals(List.of(copy, s), f.getShapes());
        key(f, KeyEvent.VK_B, shortcut | InputEvent.SHIFT_DOWN_MASK);
        assertEquals(List.of(s, copy), f.getShapes());
        // Delete removes the selected copy and selects s.
        key(f, KeyEvent.VK_DELETE, 0);
        assertEquals(List.of(s), f.getShapes());
        assertSame(s, f.getSelected());

        // Backspace takes typed text back first, and only then the shape.
        type(f, 'H');
        type(f, 'i');
        assertEquals("Hi", s.getText());
        key(f, KeyEvent.VK_BACK_SPACE, 0);
        assertEquals("H", s.getText());
        // One more backspace empties the text, and the next deletes the shape.
        key(f, KeyEvent.VK_BACK_SPACE, 0);
        key(f, KeyEvent.VK_BACK_SPACE, 0);
        assertTrue(f.getShapes().isEmpty());
    }

    @Test
    public void shapesAreWrittenAndReadBackAsXml() {
        ShapesPlugin f = open(200, 100);
        f.addShape("arrow");
        f.addShape("ellipse");
        // Styles the selected shape, the ellipse added last.
        f.changeStyle(s -> {
            s.setFill(true);
            s.setFillColor(new Color(10, 20, 30, 40));
            s.setShadow(true);
            s.setText("Hello\nthere");
            s.setBold(true);
            s.setTextAlignment(0);
        });
        // BaseHost.xml fails on any exception the encoder reports.
        ShapesPlugin g = BaseHost.xml(f);
        // The read-back plugin gets init and a preview, as open gave the first.
        g.init();
        g.setPreviewImage(white(200, 100));
        assertEquals(2, g.getShapes().size());
        // The ellipse, added last, comes first in the list.
        ShapeItem e = g.getShapes().get(0);
        assertEquals("ellipse", e.getType());
        assertEquals("Hello\nthere", e.getText());
        assertEquals(new Color(10, 20, 30, 40), e.getFillColor());
        assertEquals("arrow", g.getShapes().get(1).getType());
        // Both plugins must render the same pixels at 400 by 300.
        assertArrayEquals(pixels(f.renderImage(white(400, 300))), pixels(g.renderImage(white(400, 300))));
    }
}
