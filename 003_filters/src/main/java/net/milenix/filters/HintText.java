package net.milenix.filters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A read-only text area that wraps its lines and reports the height that
 * wrapping actually needs.
 */
final class HintText extends JTextArea
{
	private static final long serialVersionUID = 1L;
	/** No hint text is allowed to dictate the width of the panel. */
	private static final int MIN_WIDTH_EM = 10;
	private final boolean small;

	HintText(String text)
	{
		this(text, true);
	}

	private HintText(String text, boolean small)
	{
		super(text);
		this.small = small;
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setBorder(null);
		// updateUI runs inside the superclass constructor before small is assigned, so styling is
		// applied again here.
		style();
	}

	/**
	 * Wrapping text that looks like an ordinary component label rather than a
	 * smaller hint.
	 */
	static HintText label(String text)
	{
		return new HintText(text, false);
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// A look-and-feel change reinstalls default fonts and colours, so they are restyled.
		style();
	}

	private void style()
	{
		Font font = UIManager.getFont("Label.font");
		if (font != null)
			setFont(small ? font.deriveFont(font.getSize2D() - 2) : font);
		Color color = UIManager.getColor(small ? "Label.disabledForeground" : "Label.foreground");
		if (color != null)
		{
			setForeground(color);
			// Using the same colour keeps disabled text looking the same.
			setDisabledTextColor(color);
		}
		setOpaque(false);
		setBorder(null);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		// Compared before super.setBounds replaces the width.
		boolean resized = width != getWidth();
		super.setBounds(x, y, width, height);
		// The wrapping depends on the width we were just given, so a change of
		// width is a change of the preferred height.
		if (resized && width > 0)
			SwingUtilities.invokeLater(() -> {
				// Runs after the current layout pass. It revalidates only when the height is
				// wrong, so it stops once wrapping is stable.
				if (getPreferredSize().height != getHeight())
					revalidate();
			});
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// The preferred width is capped at 10 font sizes, so a 12-point font gives 120 pixels.
		// Long hints wrap instead of widening the panel.
		d.width = Math.min(d.width, MIN_WIDTH_EM * getFont().getSize());
		return d;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		d.width = Math.min(d.width, MIN_WIDTH_EM * getFont().getSize());
		return d;
	}
}
