package net.milenix.filters;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.milenix.filterManager.EditableFilter;
import net.milenix.filterManager.FilterGeometry;
import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.PlacedOnPhoto;
import net.milenix.filterManager.Reorientable;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * The Add Text filter: text boxes placed on the photo and edited in place on the preview.
 *
 * <ul>
 * <li>Click a text → select it. Click the <i>selected</i> text again → edit it.
 * Double-click → edit it with the word under the cursor selected.
 * Double-click empty canvas → add a text.</li>
 * <li>A badge sits on the selected text's corner. Click it to delete.</li>
 * <li>Drag a text to move it. Drag a selection handle to scale it.</li>
 * <li>Arrow keys nudge the selected text; with Shift by 10 pixels.</li>
 * </ul>
 *
 * <p>The boxes are laid out against the preview image, but belong to the photo. Whenever
 * <code>placedFor</code> changes, the boxes are carried between the two frames: {@link #toPhoto}
 * places them back into the photo frame, {@link #toImage} into the image frame.
 *
 * @see TextBox
 * @see InlineTextEditor
 */
public class TextFilterPlugin extends MultipleResizableObjectPanel implements EditableFilter,
		PlacedOnPhoto, Reorientable {

	private static final long serialVersionUID = -2877909947583115228L;

	/** The style panel. */
	protected transient TextControl textControl;


	/** The selected text; kept for serialized filters. */
	protected TextBox textBox = new TextBox();
	protected ResizableBox resizableBox;

	protected double initalX1 = 0.0;
	protected double initalY1 = 0.0;
	protected double initalX2 = 0.5;
	protected double initalY2 = 0.5;

	/**
	 * While <code>false</code>, the boxes are taken to be in the frame of the first geometry set,
	 * and are not carried across.
	 */
	private boolean onPhoto;

	/**
	 * The frame the boxes currently live in; <code>null</code> when they are in the photo's own
	 * frame.
	 */
	private transient FilterGeometry placedFor;

	// --- the live set -----------------------------------------------------------------------
	private transient boolean ready;
	/** Add a new text on the preview the first time the filter is actually used. */
	private transient boolean startWithNewText;
	/** Selected text. */
	private transient TextBox selected;
	/** Text under the pointer. */
	private transient TextBox hovered;
	/** Layouts measured in the last paint, per text. */
	private transient Map<TextBox, TextBox.Layout> layouts = new IdentityHashMap<>();
	/** Two preview buffers, used in turn. */
	private transient BufferedImage[] buffers;
	private transient int nextBuffer;

	// --- editing ----------------------------------------------------------------------------
	private transient TextBox editing;
	private transient InlineTextEditor editor;
	/** Editable value of the edited text. */
	private transient String buffer;
	/** Font size the whole buffer uses. Style changes update this while editing. */
	private transient int editPx;
	private transient boolean caretOn = true;
	private transient Timer blink;
	/**
	 * The undo snapshot this edit session pushed, or <code>null</code>. It is dropped again when
	 * the edit changes nothing, so that no no-op step is left for Cmd+Z.
	 */
	private transient Object[] editUndo;
	private transient boolean editNew;

	// --- the pointer, during a click or a drag ----------------------------------------------
	private enum Drag {
		NONE,
		/** Down on a text; becomes a move once dragged far enough. */
		PENDING,
		/** Dragging the selected text. */
		MOVE,
		/** Dragging a handle of the selected text. */
		SCALE,
		/** Dragging a text selection. */
		SELECT_TEXT
	}
	private transient Drag drag = Drag.NONE;
	private transient Point pressed;
	private transient boolean editOnRelease;
	private transient double startLeft;
	private transient double startTop;
	private transient int startPx;
	/** Opposite corner, in pixels, which does not move while a handle is dragged. */
	private transient double anchorX;
	private transient double anchorY;
	/** Which corner is moving: +1 when it is right/bottom. */
	private transient int handleX;
	private transient int handleY;
	private transient double startWidth;
	private transient double startHeight;
	private transient boolean undoPushed;

	// ----------------------------------------------------------------- undo, redo and the menu
	private transient List<Object[]> undo;
	private transient List<Object[]> redo;
	/** Coalesces key-repeated style changes into one undo step. */
	private transient long lastStyleUndo;

	// --- photo-frame copies -----------------------------------------------------------------
	/** Copies handed out by {@link #getObjectVector}, reused between calls. */
	private transient Vector<ResizableObject> stored;
	private transient Map<ResizableObject, TextBox> storedCopies;

	/** Point, as fractions of the image size, whose text to select when the preview arrives. */
	private transient double[] selectAt;
	public TextFilterPlugin() {
		name = Msg.getString(this, "filters.text.name");
		shortName = Msg.getString(this, "filters.text.shortName");
		icon = Icons.small("text");
		author = "Milenix AB";
		version = "2.0";
		description = Msg.getString(this, "filters.text.description");
		category = FilterProperties.FilterCategory.BASIC;
		prescale = false;
		postscale = true;
		namePrefix = "Text Box ";

		// Text has no "click empty image to add" - that would put a text box under every click.
		emptyClickCreatesNewObject = false;

		resizableBox = new ResizableBox();
		resizableBox.setName("Resizable Box 0");
		resizableBox.setParentPanel(this);
		resizableBox.setX1(0.0);
		resizableBox.setY1(0.0);
		resizableBox.setX2(0.5);
		resizableBox.setY2(0.5);

		resizableObject = resizableBox;
		hoveredOverObject = resizableObject;
	}

	@Override
	public void init() {
		// Starts with an empty list; the first text is added once a preview arrives.
		objectVector.clear();
		textBox = new TextBox();
		textBox.setName(namePrefix + counter);
		textBox.setParentPanel(this);

		resizableBox = textBox;
		resizableObject = textBox;
		hoveredOverObject = textBox;
		// The first text is added once the preview is there to lay out the inline editor.
		startWithNewText = true;
		// Marks the boxes as in the photo frame, so later geometries are carried across.
		onPhoto = true;
	}

	// ---------------------------------------------------------------- reorienting with the photo

	public boolean isOnPhoto() {
		return onPhoto;
	}

	public void setOnPhoto(boolean onPhoto) {
		this.onPhoto = onPhoto;
	}

	/**
	 * Rebases the boxes when the preview frame changes. The first geometry after deserialization
	 * is adopted without carrying, since the boxes are taken to be in that frame already.
	 */
	public synchronized void setPhotoGeometry(FilterGeometry g) {
		if (!onPhoto) {
			if (g != null) {
				// An identity geometry is stored as null, so it counts as the photo's own frame.
				placedFor = g.isIdentity() ? null : g;
				onPhoto = true;
			}
			return;
		}
		// Normalised the same way, so that moving between identity and null frames is a no-op.
		if (g != null && g.isIdentity()) {
			g = null;
		}
		if (g == placedFor || (g != null && g.isSame(placedFor)))
			return;
		// Order matters: back to the photo frame with the old geometry first, then out into the
		// new one.
		for (TextBox t : texts()) {
			if (placedFor != null)
				toPhoto(t, placedFor);
			if (g != null)
				toImage(t, g);
		}
		placedFor = g;
	}

	/**
	 * While the boxes live in an image frame, hands out copies of them placed back in the photo
	 * frame.
	 */
	@Override
	public synchronized Vector<ResizableObject> getObjectVector() {
		// In the photo frame already, or nothing to copy: the live vector is returned as is.
		if (placedFor == null || objectVector == null)
			return objectVector;
		if (stored == null) {
			stored = new Vector<>();
			storedCopies = new IdentityHashMap<>();
		}
		// Rebuilt on every call, so the copies of boxes no longer in the list are dropped while
		// the others are reused.
		Map<ResizableObject, TextBox> copies = new IdentityHashMap<>();
		stored.clear();
		for (ResizableObject o : objectVector) {
			if (o instanceof TextBox) {
				TextBox c = storedCopies.get(o);
				if (c == null)
					c = new TextBox();
				// The copy is overwritten from the live box each time, so edits made since the
				// last call are picked up.
				copyTo((TextBox) o, c);
				toPhoto(c, placedFor);
				copies.put(o, c);
				stored.add(c);
			}
			else {
				// Entries that are not texts are passed through uncopied.
				stored.add(o);
			}
		}
		storedCopies = copies;
		return stored;
	}
	/** New objects are in the photo frame. */
	@Override
	public void setObjectVector(Vector<ResizableObject> objectVector) {
		super.setObjectVector(objectVector);
		// The objects handed in are taken to be in the photo frame, so no geometry is inverted for
		// them.
		placedFor = null;
	}
	/** Copies every readable and writable bean property, then the box corners. */
	private static void copyTo(TextBox from, TextBox to) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(TextBox.class).getPropertyDescriptors()) {
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
					pd.getWriteMethod().invoke(to, pd.getReadMethod().invoke(from));
			}
		}
		catch (IntrospectionException | ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
		// The corners are written last, after every property setter has run, so they match the
		// source whatever those setters did to them.
		to.setX1(from.getX1());
		to.setY1(from.getY1());
		to.setX2(from.getX2());
		to.setY2(from.getY2());
	}

	/**
	 * Turns the boxes with the photo. They are brought back into the photo frame first, so the
	 * transform applies to photo coordinates.
	 */
	public synchronized void reorient(AffineTransform t, Dimension before) {
		// Bring the boxes back to the photo frame before turning them with the photo.
		setPhotoGeometry(null);
		// A missing or degenerate size (1 pixel or less) cannot be used for rewrapping, so the
		// boxes are only placed with scale 1.
		if (before == null || before.width <= 1 || before.height <= 1) {
			// No photo size known - a simple turn/reflection.
			for (TextBox tb : texts())
				tb.place(t, 1, 1);
		}
		else {
			// Turn against the photo's old size, measuring the text for the new wrap.
			Graphics2D g = measure();
			// The scratch graphics is disposed even if a turn throws.
			try {
				for (TextBox tb : texts())
					tb.turn(t, before.width, before.height, g);
			}
			finally {
				g.dispose();
			}
		}
		// Cached layouts describe the old orientation.
		if (layouts != null)
			layouts.clear();
	}

	/** Serializes the boxes in the photo frame. */
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		// The boxes are written in the photo frame, then carried back, even when the write fails.
		FilterGeometry g = placedFor;
		setPhotoGeometry(null);
		try {
			out.defaultWriteObject();
		}
		finally {
			setPhotoGeometry(g);
		}
	}

	/** Photo frame → image frame: place each edge at the corresponding fraction of the preview. */
	private static void toImage(TextBox t, FilterGeometry g) {
		// Example: a 4000×3000 photo shown as a 1000×750 preview gives a factor of 4 on both axes.
		// Without a photo size the factor is 1.
		Dimension p = g.getPhotoSize();
		Dimension i = g.getImageSize();
		t.place(g.getTransform(), p == null ? 1 : (double) p.width / i.width,
				p == null ? 1 : (double) p.height / i.height);
	}

	/** Image frame → photo frame, inverting {@link FilterGeometry#getTransform()}. */
	private static void toPhoto(TextBox t, FilterGeometry g) {
		Dimension p = g.getPhotoSize();
		Dimension i = g.getImageSize();
		AffineTransform back;
		try {
			// Falls back to the identity when the transform cannot be inverted, so the boxes keep
			// their places rather than failing.
			back = g.getTransform().createInverse();
		}
		catch (NoninvertibleTransformException ex) {
			back = new AffineTransform();
		}
		// The reverse factors of toImage: 1000/4000 = 0.25 in the example there.
		t.place(back, p == null ? 1 : (double) i.width / p.width,
				p == null ? 1 : (double) i.height / p.height);
	}

	// ------------------------------------------------------------------------ public surface

	@Override
	public JPanel getControls() {
		if (textControl == null)
			textControl = new TextControl(this);
		return textControl;
	}

	public TextBox getTextBox() {
		return (TextBox) resizableObject;
	}

	public void setTextBox(TextBox textBox) {
		this.textBox = textBox;
	}

	public ResizableBox getResizableBox() {
		return (ResizableBox) resizableObject;
	}

	public void setResizableBox(ResizableBox resizableBox) {
		this.resizableBox = resizableBox;
	}

	@Deprecated
	public double getInitalX1() {
		return initalX1;
	}

	@Deprecated
	public void setInitalX1(double initalX1) {
		this.initalX1 = initalX1;
	}

	@Deprecated
	public double getInitalY1() {
		return initalY1;
	}

	@Deprecated
	public void setInitalY1(double initalY1) {
		this.initalY1 = initalY1;
	}

	@Deprecated
	public double getInitalX2() {
		return initalX2;
	}

	@Deprecated
	public void setInitalX2(double initalX2) {
		this.initalX2 = initalX2;
	}

	@Deprecated
	public double getInitalY2() {
		return initalY2;
	}

	@Deprecated
	public void setInitalY2(double initalY2) {
		this.initalY2 = initalY2;
	}

	// ------------------------------------------------- selection, layout and geometry

	/** The texts in front-to-back order. */
	List<TextBox> texts() {
		// Index 0 is the front text; non-text entries are skipped.
		List<TextBox> list = new ArrayList<TextBox>();
		for (ResizableObject o : objectVector) {
			if (o instanceof TextBox)
				list.add((TextBox) o);
		}
		return list;
	}

	// ------------------------------------------------------------------------------- render

	@Override
	public BufferedImage renderImage(BufferedImage bi) {
		// Commit an edit in progress first, when on the EDT.
		if (editing != null && SwingUtilities.isEventDispatchThread()) {
			// Off the EDT the edit is left alone, and the committed text is what gets rendered.
			endEdit(false);
		}
		Graphics g = bi.getGraphics();
		try {
			List<TextBox> texts = texts();
			// Back to front, so the front one is painted last and stays in front.
			for (int i = texts.size() - 1; i >= 0; i--) {
				TextBox t = texts.get(i);
				t.draw(g, t.layout(g, bi.getWidth(), bi.getHeight()));
			}
		}
		finally {
			g.dispose();
		}
		return bi;
	}

	/** Takes the preview image the texts are laid out against and resets the interaction. */
	@Override
	public void setPreviewImage(BufferedImage bi) {
		inputImage = bi;
		width = bi.getWidth();
		height = bi.getHeight();
		for (TextBox t : texts()) {
			t.setParentPanel(this);
			t.setWidth(width);
			t.setHeight(height);
		}
		ready = true;
		editing = null;
		drag = Drag.NONE;
		// Undo history is tied to one preview; a new preview starts it afresh.
		undo = new ArrayList<Object[]>();
		redo = new ArrayList<Object[]>();
		List<TextBox> texts = texts();
		// The first use adds a text in the middle. Its add step is cleared, so it cannot be undone
		// away.
		if (startWithNewText && texts.isEmpty()) {
			startWithNewText = false;
			addText(null);
			undo.clear();
		}
		else {
			// The front text is selected by default; a point remembered by selectPartAt overrides
			// that.
			select(texts.isEmpty() ? null : texts.get(0));
			if (selectAt != null) {
				TextBox hit = textAt(selectAt[0] * width, selectAt[1] * height, width, height);
				if (hit != null)
					select(hit);
			}
			renderPreview();
		}
		// A remembered point is used for one preview only.
		selectAt = null;
	}
	/** Whether a text lies at the given point of an image of the given size. */
	public boolean hasPartAt(double x, double y, int width, int height) {
		return textAt(x, y, width, height) != null;
	}

	public boolean hasParts() {
		return !texts().isEmpty();
	}

	/**
	 * Stored as fractions so it still applies if the preview size differs. The max(1, ...) guards
	 * against a zero size.
	 */
	public void selectPartAt(double x, double y, int width, int height) {
		// Remembered relative to the image size; applied when the preview is installed.
		selectAt = new double[] {x / Math.max(1, width), y / Math.max(1, height)};
	}

	/**
	 * Measures afresh for the given image size instead of using the paint cache, which is for the
	 * preview size.
	 */
	private TextBox textAt(double x, double y, int width, int height) {
		Graphics2D g = measure();
		try {
			// A little slack around the text, proportional to the image size.
			double reach = Math.max(2.0, 0.004 * Math.min(width, height));
			// Example: a 1000×750 image gives a reach of max(2, 3) = 3 pixels.
			for (TextBox t : texts()) {
				if (grow(t.layout(g, width, height).bounds(), reach).contains(x, y))
					return t;
			}
			return null;
		}
		finally {
			g.dispose();
		}
	}

	/** Paints the input image with the texts and their chrome into the GUI image. */
	@Override
	public void renderPreview() {
		if (!ready || inputImage == null || filterManager == null)
			return;
		// Both buffers are reallocated whenever the preview size changes.
		if (buffers == null || buffers[0].getWidth() != width || buffers[0].getHeight() != height)
			buffers = new BufferedImage[] {
				new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
				new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB) };

		// Alternate between the two buffers.
		nextBuffer ^= 1;
		// Toggles between 0 and 1, so the image handed to the manager by the last paint is not
		// drawn over by this one.
		BufferedImage out = buffers[nextBuffer];
		Graphics2D g = out.createGraphics();
		try {
			g.drawImage(inputImage, 0, 0, null);
			// The chrome is painted into the GUI image only.
			paintTexts(g);
		}
		finally {
			g.dispose();
		}
		outputImage = out;
		filterManager.setGUIImage(out);
	}

	@Override
	public void paint(Graphics g) {
		paintTexts((Graphics2D) g);
	}

	// ------------------------------------------------------------------------------- drawing

	private static final Color SELECTION = new Color(0, 122, 255);
	private static final Color SELECTED_TEXT = new Color(0, 122, 255, 90);
	private static final Color HOVER = new Color(255, 255, 255, 170);
	private static final Color OUTLINE = new Color(0, 0, 0, 90);

	/** Scale of the chrome, relative to the preview size. */
	private double unit() {
		// Example: 3000 pixels on the long side gives 3. Previews up to 1000 pixels give 1.
		return Math.max(1, Math.max(width, height) / 1000.0);
	}
	private void paintTexts(Graphics2D g) {
		// The layouts measured here are reused by hit tests until the next paint.
		layouts = new IdentityHashMap<TextBox, TextBox.Layout>();
		List<TextBox> texts = texts();
		for (int i = texts.size() - 1; i >= 0; i--) {
			TextBox t = texts.get(i);
			if (t == editing) {
				TextBox.Layout l = editLayout(g);
				layouts.put(t, l);
				paintEditing(g, t, l);
			}
			else {
				TextBox.Layout l = t.layout(g, width, height);
				layouts.put(t, l);
				t.draw(g, l);
			}
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double u = unit();
		if (hovered != null && hovered != selected && layouts.containsKey(hovered)) {
			Rectangle2D r = frame(layouts.get(hovered));
			g.setStroke(new BasicStroke((float) (1.5 * u)));
			g.setColor(OUTLINE);
			g.draw(grow(r, u));
			g.setColor(HOVER);
			g.draw(r);
		}
		if (selected != null && layouts.containsKey(selected)) {
			Rectangle2D r = frame(layouts.get(selected));
			g.setStroke(new BasicStroke((float) (1.5 * u)));
			g.setColor(SELECTION);
			g.draw(r);
			if (selected != editing) {
				for (double[] h : handles(r)) {
					double rad = 4.5 * u;
					Ellipse2D dot = new Ellipse2D.Double(h[0] - rad, h[1] - rad, 2 * rad, 2 * rad);
					g.setColor(Color.WHITE);
					g.fill(dot);
					g.setColor(SELECTION);
					g.draw(dot);
				}
				paintBadge(g, r);
			}
		}
	}

	/** The selection frame: the text's layout, padded. */
	private Rectangle2D frame(TextBox.Layout l) {
		// An empty layout still gets a frame at least 2 units wide.
		double pad = 5 * unit();
		return new Rectangle2D.Double(l.left - pad, l.top - pad,
				Math.max(l.width, 2 * unit()) + 2 * pad, l.height + 2 * pad);
	}

	/** Grows the rectangle by {@code d} on all four sides. */
	private static Rectangle2D grow(Rectangle2D r, double d) {
		return new Rectangle2D.Double(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d);
	}

	/**
	 * No handle on the top left corner: the delete badge sits there.
	 */
	private static double[][] handles(Rectangle2D r) {
		// {x, y, horizontal, vertical}: which side of the rect the handle sits on, so scaling can
		// anchor the opposite corner.
		return new double[][] {
			{ r.getMaxX(), r.getY(), 1, -1 },
			{ r.getMaxX(), r.getMaxY(), 1, 1 },
			{ r.getX(), r.getMaxY(), -1, 1 } };
	}

	/** Radius of the delete badge; independent of the text size. */
	private double badgeRadius() {
		return 9 * unit();
	}

	private void paintBadge(Graphics2D g, Rectangle2D r) {
		double u = unit();
		double rad = badgeRadius();
		double[] center = badgeCenter(r);
		double cx = center[0];
		double cy = center[1];
		g.setColor(new Color(0, 0, 0, 60));
		g.fill(new Ellipse2D.Double(cx - rad - u, cy - rad - u, 2 * (rad + u), 2 * (rad + u)));
		g.setColor(new Color(50, 50, 50));
		g.fill(new Ellipse2D.Double(cx - rad, cy - rad, 2 * rad, 2 * rad));
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke((float) (1.8 * u), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		double arm = rad * 0.4;
		g.draw(new Line2D.Double(cx - arm, cy - arm, cx + arm, cy + arm));
		g.draw(new Line2D.Double(cx - arm, cy + arm, cx + arm, cy - arm));
	}

	/** A scratch graphics for measuring text. */
	private static Graphics2D measure() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		TextBox.prepare(g);
		return g;
	}

	/** The layout recorded by the last paint pass, measured anew if missing. */
	private TextBox.Layout layoutOf(TextBox t) {
		TextBox.Layout l = layouts.get(t);
		if (l == null) {
			Graphics2D g = measure();
			l = (t == editing) ? editLayout(g) : t.layout(g, width, height);
			g.dispose();
			layouts.put(t, l);
		}
		return l;
	}

	/**
	 * The size every paragraph is typeset at. Tracked live for the text being edited.
	 */
	int currentPx(TextBox t) {
		if (t == editing)
			return editPx;
		TextBox.Layout l = layoutOf(t);
		// A layout with measured text gives the size actually typeset. Otherwise the stored size
		// is used, at least 1.
		return l.widest48 > 0 ? l.font.getSize() : Math.max(1, t.getTextSize());
	}
	// ------------------------------------------------------------------------ editing text

	/**
	 * Add a text. {@code at} is where the click happened; without one the text goes into the
	 * middle of the photo.
	 */
	void addText(Point at) {
		if (!ready)
			return;
		// Committing first means the snapshot pushed next includes that edit.
		endEdit(true);
		pushUndo();
		TextBox t = new TextBox(width, height);
		if (selected != null)
			t.copyStyle(selected);
		t.setName(namePrefix + counter++);
		t.setParentPanel(this);
		// Empty while editing; the placeholder is shown instead.
		t.setText("");

		// Sized against the placeholder, because the text itself is empty.
		int px = Math.max(4, t.getTextSize());
		Graphics2D g = measure();
		List<String> hint = TextBox.editedLines(placeholder());
		int widest = t.widest48(g, hint);
		t.fitWidth(px, widest, width);
		TextBox.Layout l = t.layout(g, width, height, hint, px);
		g.dispose();

		// A clicked text starts at the click, vertically centred on it.
		double left;
		double top;
		if (at == null) {
			left = (width - l.width) / 2.0;
			top = (height - l.height) / 2.0;
		}
		else {
			left = at.x;
			top = at.y - l.height / 2.0;
		}
		// Clamped inside the image. A text wider than the image is pinned to 0.
		left = Math.max(0, Math.min(width - 1 - l.width, left));
		top = Math.max(0, Math.min(height - 1 - l.height, top));
		// Positions are fractions of width − 1 and height − 1, so the last pixel maps to 1.0.
		t.moveTo(Math.max(0, left) / (width - 1), Math.max(0, top) / (height - 1));
		// The width is fitted again at the final position.
		t.fitWidth(px, widest, width);
		t.updateHeight(l, height);

		// The add's undo step belongs to the edit session, so an empty commit can drop it.
		Object[] added = (undo != null && !undo.isEmpty()) ? undo.get(undo.size() - 1) : null;

		// The new text goes in front.
		objectVector.add(0, t);
		select(t);
		// beginEdit resets editUndo and editNew, so the add step and the new flag must be set
		// after it.
		beginEdit(t, -1, false);
		editUndo = added;
		editNew = true;
	}

	/** Shown while the edited text is empty. */
	String placeholder() {
		return Msg.getString(this, "filters.text.welcomeText");
	}

	/** Remove a text and select a neighbour. */
	void deleteText(TextBox t) {
		if (t == null)
			return;
		if (t == editing)
			stopEditing();
		pushUndo();
		// The index is taken before removal, so the text that was behind the deleted one gets
		// selected, or the last one.
		int index = objectVector.indexOf(t);
		objectVector.remove(t);
		if (hovered == t)
			hovered = null;
		List<TextBox> texts = texts();
		select(texts.isEmpty() ? null : texts.get(Math.max(0, Math.min(index, texts.size() - 1))));
		renderPreview();
	}

	void deleteSelected() {
		deleteText(selected);
	}

	/** Adds a copy of the selected text, slightly offset, in front. */
	void duplicateSelected() {
		TextBox t = selected;
		if (t == null)
			return;
		endEdit(false);
		pushUndo();
		TextBox c = copyOf(t);
		c.setName(namePrefix + counter++);
		TextBox.Layout l = layoutOf(t);
		double w = width - 1;
		double h = height - 1;
		// Example: on a 1000×750 preview the copy is offset by 22.5 pixels right and down, clamped
		// so it stays inside.
		double d = 0.03 * Math.min(width, height);
		c.moveTo(Math.max(0, Math.min(Math.max(0, (w - l.width) / w), t.left() + d / w)),
				Math.max(0, Math.min(Math.max(0, (h - l.height) / h), t.top() + d / h)));
		objectVector.add(0, c);
		select(c);
		renderPreview();
	}

	// ------------------------------------------------------- context menu and its shortcuts

	/** Raise the selected text to the front, which is index 0. */
	void toFront() {
		TextBox t = selected;
		// Nothing to do leaves no undo step behind.
		if (t == null || objectVector.indexOf(t) == 0)
			return;
		endEdit(false);
		pushUndo();
		objectVector.remove(t);
		objectVector.add(0, t);
		renderPreview();
	}

	void toBack() {
		TextBox t = selected;
		if (t == null || objectVector.indexOf(t) == objectVector.size() - 1)
			return;
		endEdit(false);
		pushUndo();
		objectVector.remove(t);
		objectVector.add(t);
		renderPreview();
	}

	private static KeyStroke shortcut(int key, int extra) {
		return KeyStroke.getKeyStroke(key, InlineTextEditor.shortcutMask() | extra);
	}

	/** Rebuilt per use, so it always reflects the current selection. */
	JPopupMenu contextMenu() {
		JPopupMenu menu = new JPopupMenu();
		// −1 with nothing selected, which disables both ordering items.
		int i = objectVector.indexOf(selected);
		JMenuItem front = new JMenuItem(Msg.getString(this, "filters.shapes.toFront"));
		front.setAccelerator(shortcut(KeyEvent.VK_F, InputEvent.SHIFT_DOWN_MASK));
		front.setEnabled(i > 0);
		front.addActionListener(e -> toFront());
		JMenuItem back = new JMenuItem(Msg.getString(this, "filters.shapes.toBack"));
		back.setAccelerator(shortcut(KeyEvent.VK_B, InputEvent.SHIFT_DOWN_MASK));
		back.setEnabled(i >= 0 && i < objectVector.size() - 1);
		back.addActionListener(e -> toBack());
		JMenuItem duplicate = new JMenuItem(Msg.getString(this, "filters.shapes.duplicate"));
		duplicate.setAccelerator(shortcut(KeyEvent.VK_D, 0));
		duplicate.addActionListener(e -> duplicateSelected());
		JMenuItem delete = new JMenuItem(Msg.getString(this, "filters.shapes.delete"));
		delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		delete.addActionListener(e -> deleteSelected());
		menu.add(front);
		menu.add(back);
		menu.addSeparator();
		menu.add(duplicate);
		menu.add(delete);
		return menu;
	}

	/**
	 * Operates on the text under the cursor, not whichever one happens to be selected.
	 */
	private void popup(MouseEvent e) {
		endEdit(false);
		drag = Drag.NONE;
		TextBox hit = textAt(e.getPoint());
		if (hit == null)
			return;
		select(hit);
		renderPreview();
		Component c = e.getComponent();
		if (c == null || !c.isShowing())
			return;
		Point at;
		// The pointer position can be unavailable; the event point is used then.
		try {
			at = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(at, c);
		}
		catch (RuntimeException | Error ex) {
			at = e.getPoint();
		}
		contextMenu().show(c, at.x, at.y);
	}
	/** Select a text and let the style panel follow. */
	void select(TextBox t) {
		selected = t;
		if (t != null) {
			resizableObject = t;
			resizableBox = t;
			hoveredOverObject = t;
			textBox = t;
		}
		if (textControl != null)
			textControl.sync();
	}

	TextBox getSelected() {
		return selected;
	}

	boolean isEditing() {
		return editing != null;
	}

	// ---------------------------------------------------------------------------- styling

	/** {@code refit} refits the box to the text size after the change. */
	void changeStyle(Consumer<TextBox> change, boolean refit) {
		changeStyle(change, refit, 0);
	}

	/**
	 * The size the text will have after the change is what the wrap must fit, so it is handed
	 * over rather than read back afterwards.
	 */
	private void changeStyle(Consumer<TextBox> change, boolean refit, int newPx) {
		TextBox t = selected;
		if (t == null)
			return;
		long now = System.currentTimeMillis();
		// Changes within 800 ms of the previous one join its undo step, so a held key or a dragged
		// slider gives one step.
		if (now - lastStyleUndo > 800)
			pushUndo();
		lastStyleUndo = now;

		// Read before the change, because the change itself may alter the measured size.
		int px = newPx > 0 ? newPx : currentPx(t);
		// The old layout lets resize keep the alignment's anchor in place.
		TextBox.Layout before = layoutOf(t);
		change.accept(t);
		if (refit)
			resize(t, px, before);
		layouts.remove(t);
		renderPreview();
	}

	/** The size every paragraph of the selected text uses. */
	void setTextSize(int px) {
		TextBox t = selected;
		// Skipped only when both the typeset and the stored size already equal px.
		if (t == null || px < 1 || (px == currentPx(t) && px == t.getTextSize()))
			return;
		changeStyle((x) -> x.setTextSize(px), true, px);
	}

	/**
	 * Fit the box to {@code px} at the fixed width, then move it so the chosen alignment keeps its
	 * anchor: centred text keeps its centre, right-aligned text its right edge.
	 *
	 * @param before The text's layout before the change, from {@link #layoutOf}.
	 */
	private void resize(TextBox t, int px, TextBox.Layout before) {
		Graphics2D g = measure();
		List<String> lines = t == editing ? editLines() : TextBox.drawnLines(t.getText());
		int widest = t.widest48(g, lines);
		if (t == editing)
			editPx = px;
		t.fitWidth(px, widest, width);

		// Lay out the text being edited, not the committed text.
		TextBox.Layout after = t.layout(g, width, height, lines, t == editing ? px : 0);
		// Alignment 1 is centred, 2 right. Example: centred text going from 200 to 160 pixels wide
		// moves right by 20.
		double shift = 0;
		if (t.getAlignment() == TextBox.TEXT_ALIGN_CENTER)
			shift = (before.width - after.width) / 2.0;
		else if (t.getAlignment() == TextBox.TEXT_ALIGN_RIGHT)
			shift = before.width - after.width;
		// Shifts under half a pixel are ignored to avoid drift from rounding.
		if (Math.abs(shift) >= 0.5) {
			// Only the left edge is clamped; the right side is left to fitWidth.
			double left = Math.max(0, before.left + shift);
			t.moveTo(left / (width - 1), t.top());
			t.fitWidth(px, widest, width);
			after = t.layout(g, width, height, lines, t == editing ? px : 0);
		}
		// The height is updated from the final layout.
		t.updateHeight(after, height);
		g.dispose();
		layouts.remove(t);
	}

	// ------------------------------------------------------------ text being edited, in place
	// The buffer holds the text in TextBox's editable form.

	private List<String> editLines() {
		// An empty buffer is laid out as the placeholder, so the box keeps the placeholder's size
		// while empty.
		return TextBox.editedLines(buffer.isEmpty() ? placeholder() : buffer);
	}

	private TextBox.Layout editLayout(Graphics g) {
		return editing.layout(g, width, height, editLines(), editPx);
	}

	/**
	 * Starts editing {@code t}. With a negative {@code index} the whole text is selected,
	 * otherwise the caret is put at {@code index}.
	 */
	void beginEdit(TextBox t, int index, boolean pushUndo) {
		if (t == null)
			return;
		// Switching to another text commits the current edit first.
		if (editing != null && editing != t)
			endEdit(true);
		Object[] step = null;
		// The snapshot is taken before editing is set, so it records the committed text.
		if (pushUndo) {
			pushUndo();
			step = (undo != null && !undo.isEmpty()) ? undo.get(undo.size() - 1) : null;
		}
		int px = currentPx(t);
		editUndo = step;
		editNew = false;
		editing = t;
		editPx = Math.max(1, px);
		buffer = TextBox.toEditable(t.getText());
		editor = new InlineTextEditor(buffer, new InlineTextEditor.Listener() {
			@Override
			public void changed() {
				TextFilterPlugin.this.edited();
			}
			@Override
			public void finished() {
				TextFilterPlugin.this.endEdit(true);
			}
		});
		editor.setGeometry(new EditGeometry());
		layouts.remove(t);
		select(t);
		if (index < 0)
			editor.selectAll();
		else
			editor.setCaret(index, false);
	}

	/** Commit the (possibly edited) text. Empty commits delete - there is no empty text box. */
	void endEdit(boolean render) {
		TextBox t = editing;
		if (t == null)
			return;
		// Editing is cleared first, but the buffer is kept and read below.
		stopEditing();

		String stored = TextBox.toStored(buffer);
		// The undo step of an existing text is kept, so deleting it by clearing can be undone.
		if (TextBox.isBlank(stored)) {
			// A blank text is removed; a new one takes its add step with it.
			objectVector.remove(t);
			if (editNew)
				dropUndo(editUndo);
			List<TextBox> texts = texts();
			if (hovered == t)
				hovered = null;
			select(texts.isEmpty() ? null : texts.get(0));
		}
		else {
			// A new text keeps its add step even when unchanged; an unchanged existing text drops
			// its begin step.
			boolean changed = !stored.equals(t.getText());
			t.setText(stored);
			Graphics2D g = measure();
			List<String> lines = TextBox.drawnLines(stored);
			t.fitWidth(editPx, t.widest48(g, lines), width);
			t.updateHeight(t.layout(g, width, height), height);
			g.dispose();
			if (!changed && !editNew)
				dropUndo(editUndo);
		}
		editUndo = null;
		editNew = false;
		layouts.remove(t);
		if (textControl != null)
			textControl.sync();
		if (render)
			renderPreview();
	}

	/** Forget the snapshot an edit session owns. */
	private void dropUndo(Object[] step) {
		// Object[] compares by identity, so exactly this snapshot is removed. If the 50-step cap
		// has already dropped it, nothing happens.
		if (step != null && undo != null)
			undo.remove(step);
	}

	/** Leaves editing without committing, and stops the caret blink. */
	private void stopEditing() {
		editing = null;
		editor = null;
		if (blink != null) {
			blink.stop();
			blink = null;
		}
	}

	/** Caret visible immediately, then blinking. */
	private void restartBlink() {
		caretOn = true;
		if (blink == null) {
			// Blinks every 530 ms. The timer stops itself once editing has ended.
			blink = new Timer(530, e -> {
				if (editing == null) {
					((Timer) e.getSource()).stop();
					return;
				}
				caretOn = !caretOn;
				renderPreview();
			});
			blink.start();
		}
		else {
			blink.restart();
		}
	}

	/** Every change refits the edited text and repaints the preview. */
	private void edited() {
		String text = editor.getText();
		// Only a real text change refits; caret moves just repaint.
		if (!text.equals(buffer)) {
			TextBox.Layout before = layoutOf(editing);
			buffer = text;
			layouts.remove(editing);
			// The box grows with what is being typed.
			resize(editing, editPx, before);
		}
		// Any change, including a caret move, shows the caret at once.
		restartBlink();
		renderPreview();
	}

	void type(String s) {
		if (editing != null)
			editor.type(s);
	}

	private static FontMetrics metrics(TextBox.Layout l) {
		Graphics2D g = measure();
		FontMetrics fm = g.getFontMetrics(l.font);
		g.dispose();
		return fm;
	}

	private int offsetAt(Point p) {
		return new EditGeometry().offsetAt(p.x, p.y);
	}

	private final class EditGeometry implements InlineTextEditor.Geometry {
		private TextBox.Layout layout() {
			return layoutOf(editing);
		}

		@Override
		public int lineCount() {
			return layout().lines.size();
		}

		@Override
		public int lineStart(int line) {
			String text = buffer;
			int pos = 0;
			for (int l = 0; l < line; l++) {
				int nl = text.indexOf('\n', pos);
				// Lines past the last one start at the end of the buffer.
				if (nl < 0)
					return text.length();
				pos = nl + 1;
			}
			return pos;
		}

		@Override
		public int lineEnd(int line) {
			String text = buffer;
			int i = text.indexOf('\n', lineStart(line));
			return i < 0 ? text.length() : i;
		}

		@Override
		public int lineOf(int offset) {
			String text = buffer;
			int line = 0;
			// Counts the newlines before offset; offsets past the end count as the last line.
			for (int i = 0; i < offset && i < text.length(); i++) {
				if (text.charAt(i) == '\n')
					line++;
			}
			return line;
		}

		@Override
		public double caretX(int offset) {
			TextBox.Layout l = layout();
			// An empty buffer shows the placeholder, so the caret is placed by alignment instead
			// of by measured text.
			if (buffer.isEmpty()) {
				int align = editing.getAlignment();
				return align == TextBox.TEXT_ALIGN_CENTER ? l.left + l.width / 2 : align == TextBox.TEXT_ALIGN_RIGHT ? l.left + l.width : l.left;
			}
			// This relies on the layout having one line per newline-separated line of the buffer.
			int line = lineOf(offset);
			String s = l.lines.get(line);
			return l.lineX[line] + metrics(l).stringWidth(s.substring(0, Math.min(offset - lineStart(line), s.length())));
		}

		@Override
		public double lineTop(int line) {
			TextBox.Layout l = layout();
			return l.top + line * l.lineHeight;
		}

		@Override
		public double lineHeight() {
			return layout().lineHeight;
		}

		@Override
		public int offsetAt(double x, double y) {
			if (buffer.isEmpty())
				return 0;
			TextBox.Layout l = layout();
			// Clamped to an existing line. The line height is at least 1 to avoid a division by
			// zero.
			int line = Math.max(0, Math.min(l.lines.size() - 1, (int) ((y - l.top) / Math.max(1, l.lineHeight))));
			String s = l.lines.get(line);
			FontMetrics fm = metrics(l);
			int col = 0;
			double best = Double.MAX_VALUE;
			// Picks the column whose prefix width lands nearest to x, including the end of the
			// line.
			for (int i = 0; i <= s.length(); i++) {
				double d = Math.abs(l.lineX[line] + fm.stringWidth(s.substring(0, i)) - x);
				if (d < best) { best = d; col = i; }
			}
			// Never beyond the line's end, so the caret cannot land past its newline.
			return Math.min(lineStart(line) + col, lineEnd(line));
		}

		@Override
		public double newlineWidth() {
			// A line break is shown as wide as a space.
			return metrics(layout()).charWidth(' ');
		}

		@Override
		public double caretWidth() {
			// Example: a 48-pixel font gives 3 pixels; at least 1.5.
			return Math.max(1.5, layout().font.getSize() / 16.0);
		}
	}

	private void paintEditing(Graphics2D g, TextBox t, TextBox.Layout l) {
		if (buffer.isEmpty()) {
			// The placeholder is drawn faded.
			Composite c = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f));
			t.draw(g, l);
			g.setComposite(c);
		}
		else {
			editor.paintSelection(g);
			t.draw(g, l);
		}
		if (caretOn)
			editor.paintCaret(g);
	}

	// ------------------------------------------------------------------------------ undo

	/** A copy of every text, so undo restores the list, not just whatever was being edited. */
	private Object[] snapshot() {
		List<TextBox> copies = new ArrayList<TextBox>();
		// The index is counted among kept copies; it stays −1 if nothing is selected or the
		// selected text is blank.
		int selectedIndex = -1;
		for (TextBox t : texts()) {
			String text = t == editing ? TextBox.toStored(buffer) : t.getText();
			// Like endEdit(): blank texts are not kept.
			if (TextBox.isBlank(text))
				continue;
			if (t == selected)
				selectedIndex = copies.size();
			copies.add(copyOf(t));
		}
		return new Object[] { copies, selectedIndex };
	}

	private TextBox copyOf(TextBox t) {
		TextBox c = new TextBox(width, height);
		c.copyStyle(t);
		// Colours are copied explicitly in addition to copyStyle.
		c.setColor(t.getColor());
		c.setLineColor(t.getLineColor());
		// The text being edited contributes its uncommitted buffer.
		c.setText(t == editing ? TextBox.toStored(buffer) : t.getText());
		c.setName(t.getName());
		c.setParentPanel(this);
		c.X1 = t.X1;
		c.Y1 = t.Y1;
		c.X2 = t.X2;
		c.Y2 = t.Y2;
		c.OutX1 = t.OutX1;
		c.OutY1 = t.OutY1;
		c.OutX2 = t.OutX2;
		c.OutY2 = t.OutY2;
		return c;
	}

	@SuppressWarnings("unchecked")
	private void restore(Object[] s) {
		// Any edit in progress is abandoned, not committed: the snapshot replaces it.
		stopEditing();
		objectVector.clear();
		for (TextBox t : (List<TextBox>) s[0]) {
			// Copied again, so the snapshot stays unshared with the live list and can be restored
			// more than once.
			objectVector.add(copyOf(t));
		}
		List<TextBox> texts = texts();
		int i = (Integer) s[1];
		hovered = null;
		if (layouts != null)
			layouts.clear();
		select(i >= 0 && i < texts.size() ? texts.get(i) : null);
		renderPreview();
	}

	void pushUndo() {
		if (undo == null)
			return;
		undo.add(snapshot());
		// At most 50 steps; the oldest is dropped.
		if (undo.size() > 50)
			undo.remove(0);
		// A new action invalidates the redo history.
		redo.clear();
	}

	/** While editing, undo goes to the editor first. */
	void undo() {
		if (editing != null) {
			if (editor.undo())
				return;
			// The editor has nothing left to undo; continue with the list undo below.
			endEdit(true);
		}
		if (undo == null || undo.isEmpty())
			return;
		// The current state goes to redo first so this undo can be redone.
		redo.add(snapshot());
		restore(undo.remove(undo.size() - 1));
	}

	void redo() {
		// While editing, redo only reaches the editor, never the list history.
		if (editing != null) {
			editor.redo();
			return;
		}
		if (redo == null || redo.isEmpty())
			return;
		undo.add(snapshot());
		restore(redo.remove(redo.size() - 1));
	}

	// -------------------------------------------------------------- mouse and keyboard

	private TextBox textAt(Point p) {
		for (TextBox t : texts()) {
			if (frame(layoutOf(t)).contains(p))
				return t;
		}
		return null;
	}

	/** The badge sits just outside the frame's top left corner. */
	private double[] badgeCenter(Rectangle2D r) {
		double off = badgeRadius() * 0.35;
		return new double[] { r.getX() - off, r.getY() - off };
	}

	private boolean onBadge(Point p) {
		if (selected == null || selected == editing)
			return false;
		TextBox.Layout l = layoutOf(selected);
		// Prefer the text when it overlaps the badge.
		if (l.bounds().contains(p))
			return false;
		double[] center = badgeCenter(frame(l));
		// One unit of slack around the badge.
		return p.distance(center[0], center[1]) <= badgeRadius() + unit();
	}

	private double[] handleAt(Point p) {
		if (selected == null || selected == editing)
			return null;
		Rectangle2D r = frame(layoutOf(selected));
		for (double[] h : handles(r)) {
			if (p.distance(h[0], h[1]) <= 9 * unit())
				return h;
		}
		return null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!ready || filterManager == null)
			return;
		Point p = e.getPoint();
		TextBox over = textAt(p);
		double[] h = handleAt(p);
		int type = Cursor.DEFAULT_CURSOR;
		// Priority: edited text, then badge, then handles, then any text.
		if (editing != null && frame(layoutOf(editing)).contains(p))
			type = Cursor.TEXT_CURSOR;
		else if (onBadge(p))
			type = Cursor.HAND_CURSOR;
		else if (h != null)
			type = h[2] > 0 ? (h[3] > 0 ? Cursor.SE_RESIZE_CURSOR : Cursor.NE_RESIZE_CURSOR)
					: Cursor.SW_RESIZE_CURSOR;
		else if (over != null)
			// The selected text can be dragged; the others are clicked to select them.
			type = over == selected && editing == null ? Cursor.MOVE_CURSOR : Cursor.HAND_CURSOR;
		filterManager.setCursor(Cursor.getPredefinedCursor(type));
		if (over != hovered) {
			hovered = over;
			renderPreview();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (filterManager != null)
			filterManager.setCursor(Cursor.getDefaultCursor());
		if (hovered != null) {
			hovered = null;
			renderPreview();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!ready)
			return;
		// Button 3 is checked as well, since the popup trigger can come on release on some
		// platforms.
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
			popup(e);
			return;
		}
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		Component source = e.getComponent();
		// Focus is needed so that key events reach this panel.
		if (source != null && !source.isFocusOwner())
			source.requestFocusInWindow();
		Point p = e.getPoint();
		pressed = p;
		undoPushed = false;

		// Clicks inside the edited text stay in the editor: 1 places the caret, 2 selects a word,
		// 3 or more a paragraph.
		if (editing != null) {
			if (frame(layoutOf(editing)).contains(p)) {
				int pos = offsetAt(p);
				if (e.getClickCount() >= 3)
					editor.selectParagraphAt(pos);
				else if (e.getClickCount() == 2)
					editor.selectWordAt(pos);
				else
					editor.setCaret(pos, e.isShiftDown());
				drag = Drag.SELECT_TEXT;
				return;
			}
			// Outside the edited text: finish editing, then handle the click.
			endEdit(false);
		}

		// Badge first, then handles, then texts, matching the cursor priority in mouseMoved.
		if (onBadge(p)) {
			deleteSelected();
			return;
		}

		double[] h = handleAt(p);
		if (h != null) {
			TextBox.Layout l = layoutOf(selected);
			drag = Drag.SCALE;
			handleX = (int) h[2];
			handleY = (int) h[3];
			// The anchor is the corner opposite the handle, taken from the text's layout, not the
			// padded frame.
			anchorX = handleX > 0 ? l.left : l.left + l.width;
			anchorY = handleY > 0 ? l.top : l.top + l.height;
			// Distances from the anchor to the press, at least 1 so scale() never divides by zero.
			startWidth = Math.max(1, Math.abs(p.x - anchorX));
			startHeight = Math.max(1, Math.abs(p.y - anchorY));
			startPx = l.font.getSize();
			renderPreview();
			return;
		}

		TextBox hit = textAt(p);
		if (hit != null) {
			boolean wasSelected = hit == selected;
			select(hit);
			if (e.getClickCount() >= 2) {
				// The edit starts at index 0 so the caret is placed, not select-all, before the
				// word is selected.
				beginEdit(hit, 0, true);
				// A double-click edits with the word under the pointer selected.
				editor.selectWordAt(offsetAt(p));
				drag = Drag.SELECT_TEXT;
				return;
			}
			// Whether this is a move or a click is decided on drag or release.
			drag = Drag.PENDING;
			editOnRelease = wasSelected;
			startLeft = hit.left();
			startTop = hit.top();
		}
		else {
			drag = Drag.NONE;
			if (e.getClickCount() >= 2) {
				addText(p);
				return;
			}
			select(null);
		}
		renderPreview();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (drag == Drag.NONE || pressed == null)
			return;
		Point p = e.getPoint();
		switch (drag) {
			// Once past 3 units the drag becomes a move and falls through to MOVE.
			case PENDING:
				if (p.distance(pressed) < 3 * unit())
					return;
				drag = Drag.MOVE;
			case MOVE:
				move(p);
				break;
			case SCALE:
				scale(p);
				break;
			case SELECT_TEXT:
				editor.setCaret(offsetAt(p), true);
				return;
			default:
				break;
		}
		renderPreview();
	}

	private void move(Point p) {
		TextBox t = selected;
		if (t == null)
			return;
		// The undo step is pushed on the first movement, so a plain click leaves none.
		if (!undoPushed) {
			pushUndo();
			undoPushed = true;
		}
		TextBox.Layout l = layoutOf(t);
		double w = width - 1;
		double h = height - 1;
		// Pixel offsets become fractions of width − 1 and height − 1, matching moveTo.
		double left = startLeft + (p.x - pressed.x) / w;
		double top = startTop + (p.y - pressed.y) / h;
		// Keep the text inside the image.
		left = Math.max(0, Math.min(Math.max(0, (w - l.width) / w), left));
		top = Math.max(0, Math.min(Math.max(0, (h - l.height) / h), top));
		t.moveTo(left, top);
		layouts.remove(t);
	}

	/**
	 * The dragged corner follows the pointer and the opposite one stays put. The text size is what
	 * follows; the box is refitted around it.
	 */
	private void scale(Point p) {
		TextBox t = selected;
		if (t == null)
			return;
		if (!undoPushed) {
			pushUndo();
			undoPushed = true;
		}
		// Ratio of the current to the starting distance from the anchor, signed by the handle's
		// side.
		double kx = (p.x - anchorX) * handleX / startWidth;
		double ky = (p.y - anchorY) * handleY / startHeight;
		// The larger axis wins, so the text follows whichever way the pointer pulls further.
		double k = Math.max(kx, ky);
		// Example: a 750-pixel-high preview allows up to 1500 px, and never less than 8.
		int maxPx = Math.max(8, height * 2);
		// Example: startPx 40 dragged to 1.5 times the distance gives 60; never below 4.
		int px = (int) Math.max(4, Math.min(maxPx, Math.round(startPx * k)));

		Graphics2D g = measure();
		List<String> lines = TextBox.drawnLines(t.getText());
		int widest = t.widest48(g, lines);
		t.fitWidth(px, widest, width);
		TextBox.Layout l = t.layout(g, width, height);
		// Place the box so that its anchored corner stays at the anchor.
		double left = handleX > 0 ? anchorX : anchorX - l.width;
		double top = handleY > 0 ? anchorY : anchorY - l.height;
		t.moveTo(Math.max(0, left) / (width - 1), Math.max(0, top) / (height - 1));
		// Refitted at the new position before the final layout.
		t.fitWidth(px, widest, width);
		l = t.layout(g, width, height);
		t.updateHeight(l, height);
		// The size is stored last, after the box has been fitted around it.
		t.setTextSize(px);
		g.dispose();
		layouts.remove(t);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Right-button releases are ignored; the popup was handled on press.
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
			return;
		Drag was = drag;
		drag = Drag.NONE;
		// Still PENDING means no drag happened, so this was a click on the already selected text.
		if (was == Drag.PENDING && editOnRelease && selected != null) {
			// A click on the already selected text starts editing with the caret at the click.
			beginEdit(selected, 0, true);
			editor.setCaret(offsetAt(e.getPoint()), false);
		}
		else if (was == Drag.SCALE || was == Drag.MOVE) {
			if (textControl != null)
				textControl.sync();
			renderPreview();
		}
	}

	/**
	 * Handles a key event: undo/redo shortcuts, then the editor while editing, then the keys that
	 * act on the selected text. Returns whether the event was used.
	 */
	boolean handleKey(KeyEvent e) {
		if (!ready)
			return false;
		int code = e.getKeyCode();
		boolean shortcut = (e.getModifiersEx() & InlineTextEditor.shortcutMask()) != 0;
		// Cmd/Ctrl+Z undoes, Shift with it redoes, and Ctrl+Y redoes except on Mac. These work
		// during editing too.
		if (e.getID() == KeyEvent.KEY_PRESSED && shortcut
				&& (code == KeyEvent.VK_Z || (code == KeyEvent.VK_Y && !InlineTextEditor.isMac()))) {
			if (code == KeyEvent.VK_Z && !e.isShiftDown())
				undo();
			else
				redo();
			e.consume();
			return true;
		}
		// While editing, every other key belongs to the editor.
		if (editing != null)
			return editor.handleKey(e);
		// Only presses act on the selection; typed and released events fall through unused.
		if (e.getID() == KeyEvent.KEY_PRESSED && keyOnSelection(e, code, e.isShiftDown())) {
			e.consume();
			return true;
		}
		return false;
	}

	private boolean keyOnSelection(KeyEvent e, int code, boolean shift) {
		TextBox t = selected;
		// Escape reverts a move or scale in progress.
		if (code == KeyEvent.VK_ESCAPE && (drag == Drag.MOVE || drag == Drag.SCALE)) {
			drag = Drag.NONE;
			// Reverts to the snapshot pushed when the drag started moving; drag and undoPushed
			// describe the same gesture.
			if (undoPushed && !undo.isEmpty())
				restore(undo.remove(undo.size() - 1));
			return true;
		}
		if (t == null)
			return false;

		boolean shortcut = (e.getModifiersEx() & InlineTextEditor.shortcutMask()) != 0;
		if (shortcut && code == KeyEvent.VK_D) {
			duplicateSelected();
			return true;
		}
		if (shortcut && shift && code == KeyEvent.VK_F) {
			toFront();
			return true;
		}
		if (shortcut && shift && code == KeyEvent.VK_B) {
			toBack();
			return true;
		}

		switch (code) {
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				deleteText(t);
				return true;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN: {
				// Shares the style-change timestamp, so nudges within 800 ms of each other or of a
				// style change join one undo step.
				long now = System.currentTimeMillis();
				if (now - lastStyleUndo > 800)
					pushUndo();
				lastStyleUndo = now;
				int step = shift ? 10 : 1;
				int dx = code == KeyEvent.VK_LEFT ? -step : code == KeyEvent.VK_RIGHT ? step : 0;
				int dy = code == KeyEvent.VK_UP ? -step : code == KeyEvent.VK_DOWN ? step : 0;
				TextBox.Layout l = layoutOf(t);
				double w = width - 1;
				double h = height - 1;
				// Pixel steps become fractions of width − 1 and height − 1, clamped so the text
				// stays inside.
				double left = Math.max(0, Math.min(Math.max(0, (w - l.width) / w), t.left() + dx / w));
				double top = Math.max(0, Math.min(Math.max(0, (h - l.height) / h), t.top() + dy / h));
				t.moveTo(left, top);
				layouts.remove(t);
				renderPreview();
				return true;
			}
		}
		return false;
	}

	/**
	 * All three key event kinds go through handleKey, which filters by event ID.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		handleKey(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		handleKey(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		handleKey(e);
	}

	/** Places a new text in the middle of the photo. */
	@Override
	public void addObject() {
		addText(null);
	}

	/** Delete the selected text; returns whether there was one. */
	@Override
	public boolean removeObject() {
		boolean had = selected != null;
		deleteSelected();
		return had;
	}

	/** Commits any edit and clears the interaction state when the panel is closed. */
	void closed() {
		if (editing != null)
			endEdit(false);
		// Clears the editor and blink even when there was nothing to commit.
		stopEditing();
		hovered = null;
	}

	@Override
	public void dispose() {
		stopEditing();
		buffers = null;
		ready = false;
		if (textControl != null)
			textControl.dispose();
		super.dispose();
	}
}
