package net.milenix.filters;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a text in place: keeps the text, the caret and the selection, and its own undo. Where the
 * lines lie on screen is asked of a {@link Geometry}; every change is told to the {@link Listener}.
 */
public class InlineTextEditor {

	/** Told of every change of text, caret or selection, and when editing is finished. */
	public interface Listener {
		void changed();

		void finished();
	}

	/** Where the text's lines and offsets lie, in the coordinates the editor paints in. */
	public interface Geometry {
		int lineCount();

		/** Offset of the first character of a line. */
		int lineStart(int line);

		/** Offset just past the last character of a line, before its newline. */
		int lineEnd(int line);

		int lineOf(int offset);

		double caretX(int offset);

		double lineTop(int line);

		double lineHeight();

		/** The offset nearest to a point. */
		int offsetAt(double x, double y);

		/** How wide a selected line break is shown. */
		double newlineWidth();

		double caretWidth();
	}

	private static final Color SELECTION = new Color(0, 122, 255, 90);
	private static final Color CARET = new Color(0, 122, 255);
	/** At most this many undo steps are kept. */
	private static final int UNDO_LIMIT = 100;

	private final Listener listener;
	private Geometry geometry;
	private String text;
	private int caret;
	/** The other end of the selection; equal to the caret when nothing is selected. */
	private int anchor;
	/** The x a run of up and down moves keeps to, or NaN. */
	private double goalX = Double.NaN;
	/** Whether the last change was typing, which the next typed character joins. */
	private boolean typing;
	/** Each step: text, caret and anchor before (undo) or after (redo) a change. */
	private final List<Object[]> undo = new ArrayList<Object[]>();
	private final List<Object[]> redo = new ArrayList<Object[]>();

	public InlineTextEditor(String text, Listener listener) {
		this.text = text == null ? "" : text;
		this.listener = listener;
		caret = anchor = this.text.length();
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public String getText() {
		return text;
	}

	/** The shortcut modifier as an extended modifier mask: Command on a Mac, else Control. */
	public static int shortcutMask() {
		return isMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	// ----------------------------------------------------------------- caret and selection

	public void selectAll() {
		select(0, text.length());
	}

	/** Puts the caret at {@code pos}; with {@code extend} the selection runs from its anchor to it. */
	public void setCaret(int pos, boolean extend) {
		pos = clamp(pos);
		select(extend ? anchor : pos, pos);
	}

	/** Selects the word, run of spaces or run of punctuation at {@code pos}. */
	public void selectWordAt(int pos) {
		pos = clamp(pos);
		if (text.isEmpty()) {
			select(0, 0);
			return;
		}
		// The character after the position, or the one before it at the end of a line.
		int at = pos < text.length() && text.charAt(pos) != '\n' || pos == 0 ? pos : pos - 1;
		if (at >= text.length() || text.charAt(at) == '\n') {
			select(pos, pos);
			return;
		}
		int kind = kind(text.charAt(at));
		int start = at;
		int end = at + 1;
		while (start > 0 && kind(text.charAt(start - 1)) == kind)
			start--;
		while (end < text.length() && kind(text.charAt(end)) == kind)
			end++;
		select(start, end);
	}

	/** Selects the paragraph (the line between two line breaks) at {@code pos}. */
	public void selectParagraphAt(int pos) {
		pos = clamp(pos);
		int start = text.lastIndexOf('\n', pos - 1) + 1;
		int end = text.indexOf('\n', pos);
		select(start, end < 0 ? text.length() : end);
	}

	private void select(int anchor, int caret) {
		this.anchor = anchor;
		this.caret = caret;
		goalX = Double.NaN;
		typing = false;
		listener.changed();
	}

	private int clamp(int pos) {
		return Math.max(0, Math.min(text.length(), pos));
	}

	private int selectionStart() {
		return Math.min(caret, anchor);
	}

	private int selectionEnd() {
		return Math.max(caret, anchor);
	}

	/** 0 for letters and digits, 1 for spaces, 2 for a line break, 3 for anything else. */
	private static int kind(char c) {
		if (Character.isLetterOrDigit(c) || c == '_' || c == '\'')
			return 0;
		if (c == '\n')
			return 2;
		return Character.isWhitespace(c) ? 1 : 3;
	}

	/** The start of the word before {@code pos}, skipping spaces first. */
	private int wordBefore(int pos) {
		while (pos > 0 && kind(text.charAt(pos - 1)) == 1)
			pos--;
		if (pos > 0 && kind(text.charAt(pos - 1)) == 2)
			return pos - 1;
		int kind = pos > 0 ? kind(text.charAt(pos - 1)) : 0;
		while (pos > 0 && kind(text.charAt(pos - 1)) == kind)
			pos--;
		return pos;
	}

	/** The end of the word after {@code pos}, skipping spaces first. */
	private int wordAfter(int pos) {
		while (pos < text.length() && kind(text.charAt(pos)) == 1)
			pos++;
		if (pos < text.length() && kind(text.charAt(pos)) == 2)
			return pos + 1;
		int kind = pos < text.length() ? kind(text.charAt(pos)) : 0;
		while (pos < text.length() && kind(text.charAt(pos)) == kind)
			pos++;
		return pos;
	}

	/** The offset one line up or down from the caret, at the x the vertical moves keep to. */
	private int lineMove(int dir) {
		if (geometry == null)
			return dir < 0 ? 0 : text.length();
		int line = geometry.lineOf(caret) + dir;
		if (line < 0)
			return 0;
		if (line >= geometry.lineCount())
			return text.length();
		double x = Double.isNaN(goalX) ? geometry.caretX(caret) : goalX;
		int pos = geometry.offsetAt(x, geometry.lineTop(line) + geometry.lineHeight() / 2);
		goalX = x;
		return pos;
	}

	// ----------------------------------------------------------------------- text changes

	/** Replaces the selection with {@code s}; line breaks of any kind become '\n'. */
	public void type(String s) {
		s = s.replace("\r\n", "\n").replace('\r', '\n');
		boolean join = typing && s.length() == 1 && caret == anchor && !"\n".equals(s);
		replace(selectionStart(), selectionEnd(), s, join);
		typing = s.length() == 1 && !"\n".equals(s);
	}

	/** Deletes the selection, or else the text between the caret and {@code to}. */
	private void delete(int to) {
		if (caret != anchor)
			replace(selectionStart(), selectionEnd(), "", false);
		else if (to != caret)
			replace(Math.min(caret, to), Math.max(caret, to), "", false);
	}

	private void replace(int start, int end, String s, boolean joinLastStep) {
		if (!joinLastStep)
			pushStep(undo);
		redo.clear();
		text = text.substring(0, start) + s + text.substring(end);
		caret = anchor = start + s.length();
		goalX = Double.NaN;
		typing = false;
		listener.changed();
	}

	private void pushStep(List<Object[]> steps) {
		steps.add(new Object[] { text, caret, anchor });
		if (steps.size() > UNDO_LIMIT)
			steps.remove(0);
	}

	/** Takes back the last change; false when there is none. */
	public boolean undo() {
		return step(undo, redo);
	}

	/** Makes the last undone change again; false when there is none. */
	public boolean redo() {
		return step(redo, undo);
	}

	private boolean step(List<Object[]> from, List<Object[]> to) {
		if (from.isEmpty())
			return false;
		pushStep(to);
		Object[] s = from.remove(from.size() - 1);
		text = (String) s[0];
		caret = (Integer) s[1];
		anchor = (Integer) s[2];
		goalX = Double.NaN;
		typing = false;
		listener.changed();
		return true;
	}

	// --------------------------------------------------------------------------- clipboard

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	private void copy() {
		if (caret != anchor)
			clipboard().setContents(new StringSelection(text.substring(selectionStart(), selectionEnd())), null);
	}

	private void paste() {
		try {
			Object s = clipboard().getData(DataFlavor.stringFlavor);
			if (s != null)
				type((String) s);
		}
		catch (Exception ex) {
			// Nothing that can be pasted as text.
		}
	}

	// -------------------------------------------------------------------------------- keys

	/**
	 * Acts on a key event: typed characters are inserted, pressed keys edit and move the caret.
	 * Shift extends the selection; the word modifier (Option on a Mac, else Control) moves and
	 * deletes by word. Returns whether the event was used.
	 */
	public boolean handleKey(KeyEvent e) {
		boolean shortcut = (e.getModifiersEx() & shortcutMask()) != 0;
		if (e.getID() == KeyEvent.KEY_TYPED) {
			char c = e.getKeyChar();
			// Shortcuts come as typed events too; AltGr (Control with Alt) still types.
			if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || shortcut && !(e.isAltDown() && !isMac()))
				return false;
			type(String.valueOf(c));
			e.consume();
			return true;
		}
		if (e.getID() != KeyEvent.KEY_PRESSED)
			return false;
		boolean shift = e.isShiftDown();
		boolean word = isMac() ? e.isAltDown() : shortcut;
		boolean macLine = isMac() && shortcut;
		int code = e.getKeyCode();
		int pos = -1;
		switch (code) {
			case KeyEvent.VK_LEFT:
				if (macLine)
					pos = geometry == null ? 0 : geometry.lineStart(geometry.lineOf(caret));
				else if (word)
					pos = wordBefore(caret);
				else
					pos = caret != anchor && !shift ? selectionStart() : Math.max(0, caret - 1);
				break;
			case KeyEvent.VK_RIGHT:
				if (macLine)
					pos = geometry == null ? text.length() : geometry.lineEnd(geometry.lineOf(caret));
				else if (word)
					pos = wordAfter(caret);
				else
					pos = caret != anchor && !shift ? selectionEnd() : Math.min(text.length(), caret + 1);
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN: {
				int dir = code == KeyEvent.VK_UP ? -1 : 1;
				if (macLine) {
					pos = dir < 0 ? 0 : text.length();
					break;
				}
				pos = lineMove(dir);
				double x = goalX;
				setCaret(pos, shift);
				// Vertical moves keep the x they started at, across short lines.
				goalX = x;
				e.consume();
				return true;
			}
			case KeyEvent.VK_HOME:
				pos = shortcut || geometry == null ? 0 : geometry.lineStart(geometry.lineOf(caret));
				break;
			case KeyEvent.VK_END:
				pos = shortcut || geometry == null ? text.length() : geometry.lineEnd(geometry.lineOf(caret));
				break;
			case KeyEvent.VK_BACK_SPACE:
				delete(word ? wordBefore(caret) : Math.max(0, caret - 1));
				break;
			case KeyEvent.VK_DELETE:
				delete(word ? wordAfter(caret) : Math.min(text.length(), caret + 1));
				break;
			case KeyEvent.VK_ENTER:
				type("\n");
				break;
			case KeyEvent.VK_ESCAPE:
				listener.finished();
				break;
			default:
				if (!shortcut)
					return false;
				if (code == KeyEvent.VK_A)
					selectAll();
				else if (code == KeyEvent.VK_C)
					copy();
				else if (code == KeyEvent.VK_X) {
					copy();
					delete(caret);
				}
				else if (code == KeyEvent.VK_V)
					paste();
				else if (code == KeyEvent.VK_Z && !shift)
					undo();
				else if (code == KeyEvent.VK_Z || code == KeyEvent.VK_Y && !isMac())
					redo();
				else
					return false;
		}
		if (pos >= 0)
			setCaret(pos, shift);
		e.consume();
		return true;
	}

	// ------------------------------------------------------------------------------ painting

	/** Fills the selected part of each line; a selected line break shows as a short block. */
	public void paintSelection(Graphics2D g) {
		if (geometry == null || caret == anchor)
			return;
		int start = selectionStart();
		int end = selectionEnd();
		g.setColor(SELECTION);
		for (int line = geometry.lineOf(start); line <= geometry.lineOf(end); line++) {
			int from = Math.max(start, geometry.lineStart(line));
			int to = Math.min(end, geometry.lineEnd(line));
			double x1 = geometry.caretX(from);
			double x2 = geometry.caretX(to);
			if (end > geometry.lineEnd(line))
				x2 += geometry.newlineWidth();
			g.fill(new Rectangle2D.Double(x1, geometry.lineTop(line), Math.max(0, x2 - x1), geometry.lineHeight()));
		}
	}

	/** Draws the caret, unless a selection is shown instead. */
	public void paintCaret(Graphics2D g) {
		if (geometry == null || caret != anchor)
			return;
		double w = geometry.caretWidth();
		g.setColor(CARET);
		g.fill(new Rectangle2D.Double(geometry.caretX(caret) - w / 2, geometry.lineTop(geometry.lineOf(caret)), w,
				geometry.lineHeight()));
	}
}
