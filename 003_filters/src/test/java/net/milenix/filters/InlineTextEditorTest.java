/*
 * Drives InlineTextEditor with synthetic key events and direct calls, then checks its text,
 * selection, undo history, painting and listener counts. The anonymous Geometry recomputes every
 * position from the editor's current text, so the layout follows each edit with no bookkeeping.
 * The listener only counts calls to changed and finished. JUnit builds a new instance for each
 * test, so every test starts from the two-line text with both counts at zero.
 */
package net.milenix.filters;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

/** The editor's rules, on a monospaced layout: 10 pixels a character, 20 a line. */
public class InlineTextEditorTest {
	int changes, finished;
	final InlineTextEditor ed = new InlineTextEditor("one two\nthree four", new InlineTextEditor.Listener() {
		public void changed() {
			changes++;
		}

		public void finished() {
			finished++;
		}
	});
	final JPanel view = new JPanel();
	final int shortcut = InlineTextEditor.shortcutMask();
	/** The word modifier: Option on a Mac, else the shortcut key. */
	final int word = InlineTextEditor.isMac() ? InputEvent.ALT_DOWN_MASK : shortcut;

	{
		ed.setGeometry(new InlineTextEditor.Geometry() {
			String[] lines() {
				// The -1 limit keeps trailing empty strings, so text ending in a newline, or empty
				// text, still has a line for the caret.
				return ed.getText().split("\n", -1);
			}

			public int lineCount() {
				return lines().length;
			}

			public int lineStart(int line) {
				int pos = 0;
				for (int i = 0; i < line; i++)
					pos += lines()[i].length() + 1;
				return pos;
			}

			public int lineEnd(int line) {
				return lineStart(line) + lines()[line].length();
			}

			public int lineOf(int offset) {
				// Counts the newlines before the offset, so an offset sitting on a newline belongs
				// to the line that newline ends.
				return (int) ed.getText().substring(0, offset).chars().filter(c -> c == '\n').count();
			}

			public double caretX(int offset) {
				return 10 * (offset - lineStart(lineOf(offset)));
			}

			public double lineTop(int line) {
				return 20 * line;
			}

			public double lineHeight() {
				return 20;
			}

			public int offsetAt(double x, double y) {
				int line = Math.max(0, Math.min(lineCount() - 1, (int) (y / 20)));
				return Math.min(lineStart(line) + (int) Math.round(x / 10), lineEnd(line));
			}

			public double newlineWidth() {
				return 5;
			}

			public double caretWidth() {
				return 2;
			}
		});
	}

	boolean key(int code, int modifiers) {
		return ed.handleKey(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	void type(String s) {
		for (char c : s.toCharArray())
			assertTrue(ed.handleKey(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	@Test
	public void keysMoveByCharacterWordAndLineAndShiftSelects() {
		// Traced on "one two\nthree four": Home goes to offset 8, a word right goes to 13, the
		// shifted word right selects " four", and X replaces it.
		key(KeyEvent.VK_HOME, 0);
		key(KeyEvent.VK_RIGHT, word);
		key(KeyEvent.VK_RIGHT, word | InputEvent.SHIFT_DOWN_MASK);
		type("X");
		assertEquals("one two\nthreeX", ed.getText());
		// The caret at column 6 keeps its x of 60 going up and lands between "w" and "o" of "two";
		// the shifted Left then selects the "w".
		key(KeyEvent.VK_UP, 0);
		key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		type("Y");
		assertEquals("one tYo\nthreeX", ed.getText());
		// Word backspace removes "tY" back to the start of the word, Delete takes the "o", and
		// Enter splits at offset 4, leaving the caret on the new empty line.
		key(KeyEvent.VK_BACK_SPACE, word);
		key(KeyEvent.VK_DELETE, 0);
		key(KeyEvent.VK_ENTER, 0);
		assertEquals("one \n\nthreeX", ed.getText());
		// Down from the empty line keeps x at 0, so Z goes in front of "threeX".
		key(KeyEvent.VK_DOWN, 0);
		type("Z");
		assertEquals("one \n\nZthreeX", ed.getText());
		assertFalse("a shortcut is no typed character",
				ed.handleKey(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, shortcut, KeyEvent.VK_UNDEFINED, 'a')));
	}

	@Test
	public void undoTakesBackTypingAsOneStepAndRedoMakesItAgain() {
		ed.selectAll();
		type("abc");
		// Typed "abc" replaced the whole selection; undo must take back X alone, then the typing
		// of "abc" with its replacement as one more step.
		ed.setCaret(1, false);
		type("X");
		assertTrue(ed.undo());
		assertEquals("abc", ed.getText());
		assertTrue(key(KeyEvent.VK_Z, shortcut));
		assertEquals("one two\nthree four", ed.getText());
		assertFalse(ed.undo());
		// Shortcut with Shift redoes the "abc" step, and redo then makes X again.
		assertTrue(key(KeyEvent.VK_Z, shortcut | InputEvent.SHIFT_DOWN_MASK));
		assertTrue(ed.redo());
		assertEquals("aXbc", ed.getText());
		assertFalse(ed.redo());
	}

	@Test
	public void selectsWordsAndParagraphsCutsAndPastes() {
		// Offset 5 lies in "two", which is cut from 4 to 7; offset 8 then lies in "three four",
		// which the first paste replaces and the second paste follows.
		ed.selectWordAt(5);
		key(KeyEvent.VK_X, shortcut);
		assertEquals("one \nthree four", ed.getText());
		ed.selectParagraphAt(8);
		key(KeyEvent.VK_V, shortcut);
		key(KeyEvent.VK_V, shortcut);
		assertEquals("one \ntwotwo", ed.getText());
		key(KeyEvent.VK_A, shortcut);
		key(KeyEvent.VK_BACK_SPACE, 0);
		assertEquals("", ed.getText());
	}

	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void paintsSelectionOrCaretAndTellsTheListener() {
		// TYPE_INT_RGB starts all black, so any non-zero pixel was painted.
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		ed.selectWordAt(1);
		ed.paintSelection(g);
		ed.paintCaret(g);
		// "one" spans x 0 to 30 on the first line, 20 high, so x 35 and the second line stay
		// black.
		assertNotEquals(0, rgb(img, 15, 10));
		assertEquals(0, rgb(img, 35, 10));
		assertEquals(0, rgb(img, 15, 30));
		// Offset 12 is column 4 of the second line, so the caret is drawn at x 40 between y 20 and
		// 40.
		ed.setCaret(12, false);
		ed.paintCaret(g);
		assertNotEquals(0, rgb(img, 40, 30));
		// Two changes are expected after one word selection and one caret move.
		assertEquals(2, changes);
		assertTrue(key(KeyEvent.VK_ESCAPE, 0));
		assertEquals(1, finished);
		g.dispose();
	}
}
