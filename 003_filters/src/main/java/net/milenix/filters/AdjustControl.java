/*
 * Builds the Swing panel for the Adjust filter: ten sliders, each ranging from -100 to 100 and
 * bound to one getter/setter pair of an AdjustPlugin, laid out in Light, Color and Advanced
 * collapsible sections. Slider moves flow into the plugin through adjust.adjust. Changes made on
 * the plugin side (Auto, Reset, Use Last) flow back through sync, which moves every knob while the
 * updating flag tells the slider listeners to ignore those moves. The eyedropper toggle drives the
 * plugin's picking mode, and pickingChanged and sync mirror that mode back onto the button. Two
 * GradientBar strips draw colour ramps lined up under the Warmth and Tint tracks.
 */
package net.milenix.filters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.milenix.filters.components.ExtendedSlider;
import net.milenix.filters.components.SmallFonts;

import se.dradedex.component.JCollapsiblePanel;
import se.dradedex.component.JPlainButton;
import se.dradedex.component.RiverLayout2;
import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * Controls of the Adjust filter: header buttons (Use Last, Auto, Reset), then
 * the Light, Color and Advanced sections of horizontal sliders.
 *
 * @see AdjustPlugin
 */
final class AdjustControl extends FilterControl {

	private static final long serialVersionUID = 1L;

	/**
	 * Also the preferred width of each GradientBar, so the ramp rows ask for the same width as the
	 * slider rows.
	 */
	private static final int ADJUST_SLIDER_WIDTH = 104;

	private final AdjustPlugin adjust;

	private final ExtendedSlider brightness;
	private final ExtendedSlider contrast;
	private final ExtendedSlider highlights;
	private final ExtendedSlider shadows;
	private final ExtendedSlider saturation;
	private final ExtendedSlider vibrance;
	private final ExtendedSlider warmth;
	private final ExtendedSlider tint;
	private final ExtendedSlider whites;
	private final ExtendedSlider blacks;

	private final JCollapsiblePanel advanced;
	private final JToggleButton eyedropper = new JToggleButton(
			Icons.get(AdjustControl.class, "icons/eyedropper.svg", 16));
	private final JPlainButton auto = new JPlainButton(Msg.getString(this, "filters.adjust.auto"),
			Icons.get(AdjustControl.class, "icons/wand.svg", 16));
	private final JPlainButton useLast = new JPlainButton(Icons.small("paste"));
	private final JPlainButton reset = new JPlainButton(Icons.small("reset"));

	/** Guards slider-to-model feedback while {@link #sync()} moves knobs. */
	private boolean updating;

	/**
	 * Passed negated as the second RiverLayout2 argument of every section's content panel in
	 * section().
	 */
	private static final int ROW_OVERLAP = 3;

	AdjustControl(AdjustPlugin adjust) {
		this.adjust = adjust;
		init(adjust);

		setLayout(new RiverLayout2());
		setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 9));

		// The listeners that slider() creates read the reset field. Its initialiser has already
		// run before the constructor body, so the field is never null here.
		brightness = slider(adjust::getBrightness, adjust::setBrightness);
		contrast = slider(adjust::getContrast, adjust::setContrast);
		highlights = slider(adjust::getHighlights, adjust::setHighlights);
		shadows = slider(adjust::getShadows, adjust::setShadows);
		saturation = slider(adjust::getSaturation, adjust::setSaturation);
		vibrance = slider(adjust::getVibrance, adjust::setVibrance);
		warmth = slider(adjust::getWarmth, adjust::setWarmth);
		tint = slider(adjust::getTint, adjust::setTint);
		whites = slider(adjust::getWhites, adjust::setWhites);
		blacks = slider(adjust::getBlacks, adjust::setBlacks);

		JCollapsiblePanel light = section("filters.adjust.light");
		JComponent l = light.getContentPanel();
		row(l, "filters.adjust.brightness", brightness, null);
		row(l, "filters.adjust.contrast", contrast, null);
		row(l, "filters.adjust.highlights", highlights, null);
		row(l, "filters.adjust.shadows", shadows, null);

		JCollapsiblePanel color = section("filters.adjust.color");
		JComponent c = color.getContentPanel();
		row(c, "filters.adjust.saturation", saturation, null);
		row(c, "filters.adjust.vibrance", vibrance, null);

		// The eyedropper sits beside the Warmth caption.
		eyedropper.setToolTipText(Msg.getString(this, "filters.adjust.eyedropper"));
		eyedropper.putClientProperty("JButton.buttonType", "toolBarButton");
		eyedropper.setFocusable(false);
		// The toggle only sets the plugin's picking flag. The button's selected state is written
		// back from the plugin by pickingChanged and sync.
		eyedropper.addActionListener(e -> adjust.setPicking(eyedropper.isSelected()));
		row(c, "filters.adjust.warmth", warmth, eyedropper);
		gap(c);
		// The ramp sits on its own line under the Warmth slider, after a gap. The two colours are
		// its left and right ends.
		c.add("br hfill", new GradientBar(warmth, new Color(0x4A90D9), new Color(0xE8A33C)));
		row(c, "filters.adjust.tint", tint, null);
		gap(c);
		c.add("br hfill", new GradientBar(tint, new Color(0x4CAF50), new Color(0xC2459B)));

		advanced = section("filters.adjust.advanced");
		// Collapsed by default; sync() expands it when Whites/Blacks are in use.
		advanced.setExpanded(false);
		JComponent adv = advanced.getContentPanel();
		row(adv, "filters.adjust.whites", whites, null);
		row(adv, "filters.adjust.blacks", blacks, null);

		auto.setToolTipText(Msg.getString(this, "filters.adjust.autoHint"));
		// Each header button changes the plugin and then calls sync, so the knobs, the Reset
		// enabled state, the Use Last enabled state and the Advanced expansion all follow the new
		// values.
		auto.addActionListener(e -> {
			adjust.auto();
			sync();
		});

		reset.setToolTipText(Msg.getString(this, "filters.adjust.resetHint"));
		reset.getAccessibleContext().setAccessibleName(Msg.getString(this, "filters.adjust.reset"));
		reset.addActionListener(e -> {
			adjust.reset();
			sync();
		});

		useLast.setToolTipText(Msg.getString(this, "filters.adjust.useLastHint"));
		useLast.addActionListener(e -> {
			adjust.useLast();
			sync();
		});

		JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		header.setOpaque(false);
		header.add(useLast);
		header.add(auto);
		header.add(reset);
		// The header is not added as a child of this panel. It is only exposed under this client
		// property key.
		putClientProperty("JCollapsiblePanel.headerComponent", header);

		add("hfill", light);
		add("br hfill", color);
		add("br hfill", advanced);

		// This first sync replaces the sliders' initial 0 with the plugin's current values and
		// sets the initial button states.
		sync();
	}

	/** An expanded section with a tiny indent so its captions don't hug the edge. */
	private JCollapsiblePanel section(String key) {
		JCollapsiblePanel p = new JCollapsiblePanel(Msg.getString(this, key));
		// Every section uses this layout, so the negative row overlap applies to all three
		// sections.
		p.getContentPanel().setLayout(new RiverLayout2(0, -ROW_OVERLAP));
		p.getContentPanel().setBorder(BorderFactory.createEmptyBorder(2, 9, 5, 0));
		p.setExpanded(true);
		return p;
	}

	/**
	 * Adds a caption (with an optional extra component beside it) and the slider
	 * on the line below, separated from the previous row by a gap.
	 */
	private void row(JComponent panel, String key, ExtendedSlider slider, JComponent extra) {
		// The first row of a section gets no gap and no "br" line break. For example, Brightness
		// starts the Light section directly, while Contrast gets a 6-pixel strut and a new line
		// first.
		boolean first = panel.getComponentCount() == 0;
		if (!first)
			gap(panel);
		panel.add(first ? "" : "br", new JPropertyPanel.JSmallLabel(Msg.getString(this, key)));
		if (extra != null)
			panel.add(extra);
		panel.add("br hfill", slider);
	}

	private static void gap(JComponent panel) {
		panel.add("br", Box.createVerticalStrut(6));
	}

	/**
	 * A horizontal slider from -100 to 100 bound to the given accessors of the
	 * plugin.
	 */
	private ExtendedSlider slider(IntSupplier get, IntConsumer set) {
		// The initial 0 is temporary; the constructor's final sync sets each knob to the plugin's
		// value.
		ExtendedSlider s = new ExtendedSlider(JSlider.HORIZONTAL, -100, 100, 0);
		s.getSlider().setPaintTicks(false);
		s.getSlider().putClientProperty("JSlider.isFilled", Boolean.FALSE);
		s.getSlider().putClientProperty("FlatLaf.style", "trackValueColor: $Slider.trackColor");
		s.getSlider().setPaintLabels(false);
		s.setSliderWidth(ADJUST_SLIDER_WIDTH);
		s.setSliderFill(true);
		s.removeResetButton();
		SmallFonts.apply(s);
		s.addActionListener(e -> {
			// Skip when unchanged so an unchanged value doesn't reapply anything.
			if (!updating && s.getValue() != get.getAsInt()) {
				// This runs only for user moves, because sync raises updating first. The setter is
				// handed to adjust.adjust as a lambda rather than called directly. Afterwards
				// Reset is enabled exactly when the plugin reports that it is not neutral.
				adjust.adjust(() -> set.accept(s.getValue()));
				reset.setEnabled(!adjust.isNeutral());
			}
		});
		// Double-click the slider to zero the value.
		s.getSlider().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a click count of exactly 2 zeroes the slider; a third click in the same
				// burst reports 3 and is ignored.
				if (e.getClickCount() == 2)
					s.getSlider().setValue(0);
			}
		});
		return s;
	}

	/** Reflects the plugin's picking state on the eyedropper button. */
	void pickingChanged() {
		eyedropper.setSelected(adjust.isPicking());
	}

	/** Reflect the model onto the controls after Auto/Reset/Use Last. */
	void sync() {
		// The flag is cleared in finally, so an exception thrown by a getter cannot leave every
		// slider listener permanently muted.
		updating = true;
		try {
			set(brightness, adjust.getBrightness());
			set(contrast, adjust.getContrast());
			set(highlights, adjust.getHighlights());
			set(shadows, adjust.getShadows());
			set(saturation, adjust.getSaturation());
			set(vibrance, adjust.getVibrance());
			set(warmth, adjust.getWarmth());
			set(tint, adjust.getTint());
			set(whites, adjust.getWhites());
			set(blacks, adjust.getBlacks());
			// This only ever expands Advanced and never collapses it. After Reset brings Whites
			// and Blacks back to 0, the section stays open.
			if (adjust.getWhites() != 0 || adjust.getBlacks() != 0)
				advanced.setExpanded(true);
			eyedropper.setSelected(adjust.isPicking());
			reset.setEnabled(!adjust.isNeutral());
			// hasLast is a static query on AdjustPlugin, so it is not tied to this control's
			// plugin instance.
			useLast.setEnabled(AdjustPlugin.hasLast());
		} finally {
			updating = false;
		}
	}

	private static void set(ExtendedSlider s, int value) {
		// Plugin values are clamped to the slider range: 130 shows as 100 and -250 as -100. The
		// text field is filled from the slider's own value, so the field and the knob show the
		// same number.
		value = Math.max(-100, Math.min(100, value));
		s.getSlider().setValue(value);
		s.getTextField().setText(Integer.toString(s.getSlider().getValue()));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}

	/**
	 * Paints a two-colour gradient across the span of a slider's track.
	 */
	private static final class GradientBar extends JComponent {
		private static final long serialVersionUID = 1L;
		private final ExtendedSlider slider;
		private final Color from;
		private final Color to;

		GradientBar(ExtendedSlider slider, Color from, Color to) {
			this.slider = slider;
			this.from = from;
			this.to = to;
			// The 4-pixel height is only a preference. The paint code below uses the actual
			// height.
			setPreferredSize(new Dimension(ADJUST_SLIDER_WIDTH, 4));
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			// Painting works on a copy of the Graphics so the antialiasing hint does not leak to
			// other painting, and the copy is disposed in finally.
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				final int inset = 7;
				JSlider s = slider.getSlider();
				// The slider's origin is converted into this bar's coordinates, so the ramp tracks
				// the slider wherever the layout puts it. For example, a slider at x=20 that is
				// 104 wide gives left 27 and right 27+104-14=117.
				int left = SwingUtilities.convertPoint(s, 0, 0, this).x + inset;
				int right = left + s.getWidth() - 2 * inset;
				g.setPaint(new GradientPaint(left, 0, from, right, 0, to));
				// An arc equal to the height gives fully rounded ends.
				g.fillRoundRect(left, 0, right - left, getHeight(), getHeight(), getHeight());
			} finally {
				g.dispose();
			}
		}
	}
}
