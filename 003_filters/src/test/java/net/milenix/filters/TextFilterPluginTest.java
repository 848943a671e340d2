/*
 * Drives the text filter as the host does, on the event thread, with synthetic key and mouse
 * events sourced from a plain panel, then reads back the text boxes, their layouts and the
 * rendered pixels. open sets the host, calls init, gives a white preview and types a first text
 * ended by Escape; most tests start from there. A single click at (5, 5) outside the text comes
 * before the clicks that edit, move or scale it. The defaults node is cleared before and after
 * each test, because the style panel writes to it and fresh TextBox objects read from it.
 */
package net.milenix.filters;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.milenix.filterManager.Reorientation;

public class TextFilterPluginTest {
	/**
	 * Preview size in pixels; the checks turn pixels into normalized units by dividing by W − 1
	 * and H − 1.
	 */
	static final int W = 400, H = 300;

	/**
	 * Only the source of the synthetic events; it is never shown.
	 */
	final JPanel view = new JPanel();
	TextFilterPlugin filter = new TextFilterPlugin();

	@Before
	@After
	public void clearDefaults() throws Exception {
		// Clearing before and after keeps styles chosen in one test from reaching new TextBox
		// objects in the next.
		TextBox.defaultsNode().clear();
	}

	interface Body {
		void run() throws Exception;
	}

	/** Runs on the event thread, as the host does. */
	static void edt(Body b) throws Throwable {
		try {
			// Assertion errors are not caught below; invokeAndWait wraps them in
			// InvocationTargetException. Rethrowing its cause lets them surface as they are, while
			// checked exceptions arrive wrapped in the RuntimeException.
			SwingUtilities.invokeAndWait(() -> {
				try {
					b.run();
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	static BufferedImage white(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Opaque white, so inked counts only pixels the filter drew on.
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	/** Opens the filter as the host does and types a first text, committed with Escape. */
	TextControl open(String text) {
		filter.setFilterManager(new BaseHost());
		filter.init();
		filter.setPreviewImage(white(W, H));
		TextControl c = (TextControl) filter.getControls();
		type(text);
		// Escape ends the typing of the first text.
		key(KeyEvent.VK_ESCAPE, 0);
		return c;
	}

	void type(String s) {
		for (char ch : s.toCharArray()) {
			// A newline is sent as an Enter key press, not as a typed character.
			if (ch == '\n')
				key(KeyEvent.VK_ENTER, 0);
			else
				filter.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		}
	}

	void key(int code, int modifiers) {
		filter.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	void mouse(int id, double x, double y, int clicks) {
		// Button 1 is held on every event, the release included, and x and y are cut to whole
		// pixels.
		MouseEvent e = new MouseEvent(view, id, 0, InputEvent.BUTTON1_DOWN_MASK, (int) x, (int) y, clicks, false,
				MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED)
			filter.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			filter.mouseDragged(e);
		else
			filter.mouseReleased(e);
	}

	void click(double x, double y, int clicks) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks);
	}

	static TextBox.Layout layout(TextBox t, int w, int h) {
		// The 1 by 1 image only supplies a Graphics2D for measuring; the page size comes from w
		// and h.
		return t.layout(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), w, h);
	}

	static int inked(BufferedImage img, int rgbMask) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((~img.getRGB(x, y) & rgbMask) != 0)
					n++;
		return n;
	}

	TextBox text() {
		// Index 0 is the newest box: after a double click adds one, the selected new box is found
		// here.
		return filter.texts().get(0);
	}

	@Test
	public void opensWithOneCentredTextAndRendersIt() throws Throwable {
		edt(() -> {
			filter.setFilterManager(new BaseHost());
			filter.init();
			filter.setPreviewImage(white(W, H));
			assertEquals(1, filter.texts().size());
			assertTrue(filter.isEditing());
			// The first box is centred on the preview, within 0.02 of the normalized middle on
			// each axis.
			assertEquals(0.5, (text().getX1() + text().getX2()) / 2, 0.02);
			assertEquals(0.5, (text().getY1() + text().getY2()) / 2, 0.02);
			type("Hello");
			// Rendering at twice the preview size still draws the text.
			BufferedImage out = filter.renderImage(white(2 * W, 2 * H));
			assertEquals("Hello", text().getText());
			assertTrue(inked(out, 0xffffff) > 100);
		});
	}

	@Test
	public void doubleClickOnEmptyCanvasAddsText() throws Throwable {
		edt(() -> {
			open("Hello");
			// A single click, then a double click on the same empty spot, adds a second box.
			click(5, 5, 1);
			click(5, 5, 2);
			assertEquals(2, filter.texts().size());
			assertTrue(filter.isEditing());
			assertSame(text(), filter.getSelected());
		});
	}

	@Test
	public void doubleClickEditsInPlaceAndTypingChangesTheRenderedText() throws Throwable {
		edt(() -> {
			open("Hello world");
			click(5, 5, 1);
			BufferedImage before = filter.renderImage(white(W, H));
			TextBox.Layout l = layout(text(), W, H);
			// Aimed 5 pixels in from the layout's left edge at mid-height, so the clicks land
			// inside the text.
			click(l.left + 5, l.top + l.height / 2, 1);
			click(l.left + 5, l.top + l.height / 2, 2);
			assertTrue(filter.isEditing());
			type("Bye");
			BufferedImage after = filter.renderImage(white(W, H));
			// The double click selected the word under the pointer, so typing replaced "Hello" and
			// left " world".
			assertEquals("Bye world", text().getText());
			assertNotEquals(inked(before, 0xffffff), inked(after, 0xffffff));
		});
	}

	@Test
	public void dragMovesTextAndHandleScalesIt() throws Throwable {
		edt(() -> {
			open("Hello");
			click(5, 5, 1);
			TextBox t = text();
			TextBox.Layout l = layout(t, W, H);
			double left = t.left();
			mouse(MouseEvent.MOUSE_PRESSED, l.left + 5, l.top + 5, 1);
			mouse(MouseEvent.MOUSE_DRAGGED, l.left + 45, l.top + 35, 1);
			mouse(MouseEvent.MOUSE_RELEASED, l.left + 45, l.top + 35, 1);
			// A 40 pixel drag moves the left edge by 40/(W − 1) = 40/399 ≈ 0.1003 in normalized
			// units.
			assertEquals(left + 40.0 / (W - 1), t.left(), 1e-9);

			l = layout(t, W, H);
			int px = filter.currentPx(t);
			// The press lands 5 pixels beyond the bottom right corner of the layout, where the
			// test expects the scaling handle.
			double hx = l.left + l.width + 5, hy = l.top + l.height + 5;
			mouse(MouseEvent.MOUSE_PRESSED, hx, hy, 1);
			mouse(MouseEvent.MOUSE_DRAGGED, hx + 40, hy + 20, 1);
			mouse(MouseEvent.MOUSE_RELEASED, hx + 40, hy + 20, 1);
			// Dragging the handle 40 right and 20 down must grow the pixel size by more than 30
			// percent, while the left edge stays within a pixel.
			assertTrue(filter.currentPx(t) > px * 1.3);
			assertEquals(l.left, layout(t, W, H).left, 1);
		});
	}

	@Test
	public void stylePanelStylesSelectedTextAndKeepsTheStyleAsDefault() throws Throwable {
		edt(() -> {
			TextControl c = open("Hello");
			TextBox t = text();
			// Each control acts on the selected text, which after open is the first box.
			c.fonts.setSelectedItem("Serif");
			c.bold.doClick();
			c.italic.doClick();
			c.alignCenter.doClick();
			c.textColor.setColor(Color.RED);
			c.textSize.setValue(40);
			assertEquals("Serif", t.getFont());
			assertTrue(t.isBold() && t.isItalic());
			assertEquals(TextBox.TEXT_ALIGN_CENTER, t.getAlignment());
			assertEquals(Color.RED, t.getTextColor());
			// The chosen size 40 is both the box's pixel size and the laid-out font size on the
			// 400 by 300 preview.
			assertEquals(40, filter.currentPx(t));
			assertEquals(40, layout(t, W, H).font.getSize());
			BufferedImage out = filter.renderImage(white(W, H));
			// Red ink on white keeps red and clears green and blue: over 50 pixels lack green or
			// blue, and none lacks red.
			assertTrue(inked(out, 0x00ffff) > 50);
			assertEquals(0, inked(out, 0xff0000));

			// A box made after the styling takes its font, weights, colour and size from the
			// defaults the panel stored.
			TextBox fresh = new TextBox();
			assertEquals("Serif", fresh.getFont());
			assertTrue(fresh.isBold() && fresh.isItalic());
			assertEquals(Color.RED, fresh.getTextColor());
			assertEquals(40, fresh.getTextSize());
		});
	}

	@Test
	public void deleteRemovesSelectedText() throws Throwable {
		edt(() -> {
			open("Hello");
			// Delete removes the box that is still selected after open.
			key(KeyEvent.VK_DELETE, 0);
			assertTrue(filter.texts().isEmpty());
			assertNull(filter.getSelected());
		});
	}

	@Test
	public void undoAndRedo() throws Throwable {
		// The platform's shortcut modifier, read before entering the event thread.
		int z = InlineTextEditor.shortcutMask();
		edt(() -> {
			open("Hello");
			key(KeyEvent.VK_DELETE, 0);
			key(KeyEvent.VK_Z, z);
			assertEquals("Hello", text().getText());
			// Shift with the shortcut and Z redoes the delete.
			key(KeyEvent.VK_Z, z | InputEvent.SHIFT_DOWN_MASK);
			assertTrue(filter.texts().isEmpty());
			// Undo once more, so the text is back for the editing part.
			key(KeyEvent.VK_Z, z);
			// While editing, undo takes back the typing first.
			click(5, 5, 1);
			TextBox.Layout l = layout(text(), W, H);
			click(l.left + 5, l.top + 5, 2);
			type("XY");
			// Undo while editing removes the typed XY; Escape then ends editing with the text as
			// it was.
			key(KeyEvent.VK_Z, z);
			key(KeyEvent.VK_ESCAPE, 0);
			assertEquals("Hello", text().getText());
		});
	}

	@Test
	public void settingsAreWrittenAndReadBackAsXml() throws Throwable {
		edt(() -> {
			TextControl c = open("Hello\nthere");
			c.bold.doClick();
			c.textColor.setColor(Color.BLUE);
			// BaseHost.xml fails on any exception the encoder reports.
			TextFilterPlugin back = BaseHost.xml(filter);
			// The copy gets a host and a preview but no init, so what it draws comes from the
			// decoded settings.
			back.setFilterManager(new BaseHost());
			back.setPreviewImage(white(W, H));
			TextBox t = back.texts().get(0);
			assertEquals("Hello\nthere", t.getText());
			assertTrue(t.isBold());
			assertEquals(Color.BLUE, t.getTextColor());
			BufferedImage a = filter.renderImage(white(W, H)), b = back.renderImage(white(W, H));
			// Both filters must draw identical pixels over the whole preview.
			for (int y = 0; y < H; y++)
				for (int x = 0; x < W; x++)
					assertEquals(a.getRGB(x, y), b.getRGB(x, y));
			// Corners stored right to left give the same text.
			double x1 = t.getX1();
			// t belongs to the copy, so the original's text() serves as the reference for the
			// swapped corners.
			t.setX1(t.getX2());
			t.setX2(x1);
			assertEquals(layout(text(), W, H).font.getSize(), layout(t, W, H).font.getSize());
		});
	}

	@Test
	public void updateMovesTheTextAndKeepsItsSize() throws Throwable {
		edt(() -> {
			open("Hello");
			TextBox t = text();
			double w = t.getX2() - t.getX1(), h = t.getY2() - t.getY1();
			// Zero width and height move the box so its top left is at (0.3, 0.4), and its size is
			// kept.
			filter.updateObject(0.3, 0.4, 0, 0);
			assertEquals(0.3, t.getX1(), 1e-9);
			assertEquals(w, t.getX2() - t.getX1(), 1e-9);
			assertEquals(h, t.getY2() - t.getY1(), 1e-9);
			// 0.3 × 399 = 119.7, so the layout's left edge is pixel 119.
			assertEquals((int) (0.3 * (W - 1)), layout(t, W, H).left);
		});
	}

	@Test
	public void textsFollowATurnOfThePhoto() throws Throwable {
		edt(() -> {
			open("Hello");
			TextBox t = text();
			// Moved off centre so that a turn visibly changes where it sits.
			t.moveTo(0.1, 0.2);
			TextBox.Layout l = layout(t, W, H);
			// Centre of the text in normalized units before the turn.
			double cx = (l.left + l.width / 2.0) / (W - 1), cy = (l.top + l.height / 2.0) / (H - 1);
			// After a right turn the preview is H by W. The old vertical centre cy must become 1 −
			// cy across, and the old horizontal centre cx the new vertical one, within 0.01.
			filter.reorient(Reorientation.turnRight(), new Dimension(W, H));
			filter.setPreviewImage(white(H, W));
			l = layout(t, H, W);
			assertEquals(1 - cy, (l.left + l.width / 2.0) / (H - 1), 0.01);
			assertEquals(cx, (l.top + l.height / 2.0) / (W - 1), 0.01);
		});
	}
}
