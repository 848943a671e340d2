package net.milenix.filters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.JTextComponent;

import net.milenix.filters.components.ExtendedSlider;
import net.milenix.filters.components.JSmallCheckBox;
import net.milenix.filters.components.SmallFonts;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JAlphaColorSelector;
import se.dradedex.component.JCollapsiblePanel;
import se.dradedex.component.JFontComboBox;
import se.dradedex.component.RiverLayout2;
import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * The style panel of the {@link TextFilterPlugin}: it shows the style of the selected text and
 * changes it. Every change is also kept as the default style of new texts. With no text selected
 * it shows and changes that default.
 */
final class TextControl extends ControlPanel {
	private static final long serialVersionUID = 1L;

	private final TextFilterPlugin filter;

	/** True while sync() writes the shown style into the controls, whose listeners then keep still. */
	private boolean updating;

	final JFontComboBox fonts = new JFontComboBox();
	final JSpinner textSize = spinner(24, 1, 1000);
	final JToggleButton bold = new JToggleButton("B");
	final JToggleButton italic = new JToggleButton("I");
	final JToggleButton alignLeft = new JToggleButton(Icons.small("text-left"));
	final JToggleButton alignCenter = new JToggleButton(Icons.small("text-center"));
	final JToggleButton alignRight = new JToggleButton(Icons.small("text-right"));
	final JAlphaColorSelector textColor = new JAlphaColorSelector(Msg.getString(this, "filters.text.textColor"));
	/** Opacity of the text in percent. */
	final ExtendedSlider opacity = slider();

	private final JCollapsiblePanel effects = new JCollapsiblePanel(Msg.getString(this, "filters.text.effects"));
	final JCheckBox shadow = new JSmallCheckBox(Msg.getString(this, "filters.text.shadow"));
	final JAlphaColorSelector shadowColor = new JAlphaColorSelector(Msg.getString(this, "filters.text.shadowColor"));
	final JSpinner shadowAngle = spinner(45, 0, 359);
	final JSpinner shadowDistance = spinner(6, 0, 100);
	/** Opacity of the shadow in percent. */
	final ExtendedSlider shadowStrength = slider();
	final JCheckBox watermark = new JSmallCheckBox(Msg.getString(this, "filters.text.watermark"));
	/** Opacity of the watermark in percent. */
	final ExtendedSlider watermarkStrength = slider();

	/**
	 * A global key hook, as in the shapes panel: keys of this panel's window go to the filter
	 * while the panel is showing and focus is not in a text component.
	 */
	private final KeyEventDispatcher keys = new KeyEventDispatcher() {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (!isShowing()) {
				return false;
			}
			Window window = SwingUtilities.getWindowAncestor(TextControl.this);
			Component source = e.getComponent();
			if (window == null || source == null || source != window && SwingUtilities.getWindowAncestor(source) != window) {
				return false;
			}
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent) {
				return false;
			}
			return filter.handleKey(e);
		}
	};

	TextControl(TextFilterPlugin filter) {
		this.filter = filter;
		setLayout(new RiverLayout2());
		setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 9));

		// Font, bold and italic change the width of the text: the box is refitted to keep the size.
		fonts.addActionListener(e -> style(t -> t.setFont((String) fonts.getSelectedItem()), true));
		textSize.addChangeListener(e -> {
			if (!updating) {
				int px = ((Number) textSize.getValue()).intValue();
				if (filter.getSelected() != null) {
					filter.setTextSize(px);
					keepAsDefault(filter.getSelected());
					sync();
				}
				else {
					style(t -> t.setTextSize(px), false);
				}
			}
		});
		bold.setFont(bold.getFont().deriveFont(Font.BOLD));
		bold.setToolTipText(Msg.getString(this, "filters.text.bold"));
		italic.setFont(italic.getFont().deriveFont(Font.ITALIC));
		italic.setToolTipText(Msg.getString(this, "filters.text.italic"));
		bold.addActionListener(e -> style(t -> t.setBold(bold.isSelected()), true));
		italic.addActionListener(e -> style(t -> t.setItalic(italic.isSelected()), true));
		ButtonGroup alignment = new ButtonGroup();
		alignment.add(alignLeft);
		alignment.add(alignCenter);
		alignment.add(alignRight);
		alignLeft.setToolTipText(Msg.getString(this, "filters.text.alignLeft"));
		alignCenter.setToolTipText(Msg.getString(this, "filters.text.alignCenter"));
		alignRight.setToolTipText(Msg.getString(this, "filters.text.alignRight"));
		alignLeft.addActionListener(e -> style(t -> t.setAlignment(TextBox.TEXT_ALIGN_LEFT), false));
		alignCenter.addActionListener(e -> style(t -> t.setAlignment(TextBox.TEXT_ALIGN_CENTER), false));
		alignRight.addActionListener(e -> style(t -> t.setAlignment(TextBox.TEXT_ALIGN_RIGHT), false));
		for (AbstractButton b : new AbstractButton[]{bold, italic, alignLeft, alignCenter, alignRight, shadow, watermark}) {
			b.setFocusable(false);
			b.putClientProperty("JButton.buttonType", "toolBarButton");
		}
		for (AbstractButton b : new AbstractButton[]{bold, italic}) {
			Dimension d = b.getPreferredSize();
			b.setPreferredSize(new Dimension(d.width - 4, d.height));
		}
		colorListener(textColor, TextBox::getTextColor, TextBox::setTextColor);
		opacity.addActionListener(e -> style(t -> t.setTextStrength(strength(opacity)), false));

		shadow.addActionListener(e -> style(t -> t.setShowShadow(shadow.isSelected()), false));
		colorListener(shadowColor, TextBox::getShadowColor, TextBox::setShadowColor);
		shadowAngle.addChangeListener(e -> style(t -> t.setShadowAngle(intValue(shadowAngle)), false));
		shadowDistance.addChangeListener(e -> style(t -> t.setShadowDistance(intValue(shadowDistance)), false));
		shadowStrength.addActionListener(e -> style(t -> t.setShadowStrength(strength(shadowStrength)), false));
		watermark.addActionListener(e -> style(t -> t.setShowWatermark(watermark.isSelected()), false));
		watermarkStrength.addActionListener(e -> style(t -> t.setWatermarkStrength(strength(watermarkStrength)), false));

		add(new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.font")));
		// Eight times the font size wide, as in the shapes panel.
		fonts.setPreferredSize(new Dimension(8 * fonts.getFont().getSize(), fonts.getPreferredSize().height));
		add("tab hfill", fonts);
		add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.size")));
		add("tab", textSize);
		add(ShapesControl.group(bold, italic));
		add("br tab", ShapesControl.group(alignLeft, alignCenter, alignRight));
		add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.color")));
		add("tab", textColor);
		add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.opacity")));
		add("tab hfill", opacity);

		JComponent more = effects.getContentPanel();
		more.setLayout(new RiverLayout2());
		more.setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 0));
		more.add(shadow);
		more.add("tab", shadowColor);
		more.add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.shadowAngle")));
		more.add("tab", shadowAngle);
		more.add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.shadowDistance")));
		more.add("tab", shadowDistance);
		more.add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.shadowStrength")));
		more.add("tab hfill", shadowStrength);
		more.add("p", watermark);
		more.add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.watermarkStrength")));
		more.add("tab hfill", watermarkStrength);
		effects.setExpanded(false);
		add("p hfill", effects);

		add("p hfill", new HintText(Msg.getString(this, "filters.text.hint")));

		sync();
	}

	/** A small number spinner that commits on every valid edit. */
	private static JSpinner spinner(int value, int min, int max) {
		JSpinner s = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
		JComponent editor = s.getEditor();
		if (editor instanceof JSpinner.DefaultEditor) {
			JFormattedTextField field = ((JSpinner.DefaultEditor) editor).getTextField();
			field.setColumns(3);
			if (field.getFormatter() instanceof DefaultFormatter) {
				((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(true);
			}
		}
		return SmallFonts.apply(s);
	}

	/** A percent slider. */
	private static ExtendedSlider slider() {
		ExtendedSlider s = new ExtendedSlider(JSlider.HORIZONTAL, 0, 100, 100);
		s.removeResetButton();
		s.setSliderFill(true);
		return SmallFonts.apply(s);
	}

	private static int intValue(JSpinner s) {
		return ((Number) s.getValue()).intValue();
	}

	/** A percent slider's value as an alpha of 0 to 255. */
	private static int strength(ExtendedSlider s) {
		return Math.round(s.getValue() * 255 / 100f);
	}

	private static int percent(int strength) {
		return Math.round(strength * 100 / 255f);
	}

	private void colorListener(JAlphaColorSelector selector, java.util.function.Function<TextBox, Color> get,
			java.util.function.BiConsumer<TextBox, Color> set) {
		selector.addPropertyChangeListener("color", e -> {
			Color c = selector.getColor();
			if (!updating && c != null && !c.equals(get.apply(shown()))) {
				style(t -> set.accept(t, c), false);
			}
		});
	}

	/** The selected text, or with none a text in the default style. */
	private TextBox shown() {
		TextBox t = filter.getSelected();
		return t != null ? t : new TextBox();
	}

	/**
	 * Applies a change to the selected text's style, and keeps the style as the default. With no
	 * text selected only the default changes.
	 */
	private void style(Consumer<TextBox> change, boolean refit) {
		if (updating) {
			return;
		}
		TextBox t = filter.getSelected();
		if (t != null) {
			filter.changeStyle(change, refit);
		}
		else {
			t = new TextBox();
			change.accept(t);
		}
		keepAsDefault(t);
		sync();
	}

	/** Writes the style properties of a text into the stored defaults; colours as ARGB numbers. */
	private void keepAsDefault(TextBox t) {
		Preferences node = TextBox.defaultsNode();
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(TextBox.class).getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || !java.util.Arrays.asList(TextBox.STYLE_PROPERTIES).contains(pd.getName())) {
					continue;
				}
				Object v = pd.getReadMethod().invoke(t);
				if (v != null) {
					node.put(pd.getName(), v instanceof Color ? Integer.toString(((Color) v).getRGB()) : v.toString());
				}
			}
		}
		catch (ReflectiveOperationException | java.beans.IntrospectionException | RuntimeException ex) {
			java.util.logging.Logger.getLogger(TextControl.class.getName()).log(java.util.logging.Level.WARNING, null, ex);
			return;
		}
		// The size the text is typeset at, which can differ from the stored one.
		if (t == filter.getSelected()) {
			node.putInt("textSize", filter.currentPx(t));
		}
	}

	/** Pulls the style of the selected text (or the default) into the controls. */
	void sync() {
		updating = true;
		try {
			TextBox t = shown();
			fonts.setSelectedItem(t.getFont());
			int px = filter.getSelected() != null ? filter.currentPx(t) : t.getTextSize();
			textSize.setValue(Math.max(1, Math.min(1000, px)));
			bold.setSelected(t.isBold());
			italic.setSelected(t.isItalic());
			alignLeft.setSelected(t.getAlignment() == TextBox.TEXT_ALIGN_LEFT);
			alignCenter.setSelected(t.getAlignment() == TextBox.TEXT_ALIGN_CENTER);
			alignRight.setSelected(t.getAlignment() == TextBox.TEXT_ALIGN_RIGHT);
			textColor.setColor(t.getTextColor());
			opacity.getSlider().setValue(percent(t.getTextStrength()));
			shadow.setSelected(t.isShowShadow());
			shadowColor.setColor(t.getShadowColor());
			shadowAngle.setValue(Math.max(0, Math.min(359, t.getShadowAngle())));
			shadowDistance.setValue(Math.max(0, Math.min(100, t.getShadowDistance())));
			shadowStrength.getSlider().setValue(percent(t.getShadowStrength()));
			watermark.setSelected(t.isShowWatermark());
			watermarkStrength.getSlider().setValue(percent(t.getWatermarkStrength()));
			// A watermark is drawn in its own colours, so the text's colour controls rest.
			boolean own = !t.isShowWatermark();
			for (JComponent c : new JComponent[]{textColor, opacity, shadow, shadowColor, shadowAngle, shadowDistance, shadowStrength}) {
				c.setEnabled(own);
			}
			watermarkStrength.setEnabled(!own);
		} finally {
			updating = false;
		}
	}

	private static final int PREFERRED_WIDTH = 196;

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (!isPreferredSizeSet()) {
			d.width = PREFERRED_WIDTH;
		}
		return d;
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (!isMinimumSizeSet()) {
			d.width = Math.min(d.width, PREFERRED_WIDTH);
		}
		return d;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keys);
	}

	@Override
	public void removeNotify() {
		// Leaving the window unhooks the keys and tells the filter that the panel is closed.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
		filter.closed();
		super.removeNotify();
	}

	/** Removes the key hook. */
	void dispose() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
	}
}
