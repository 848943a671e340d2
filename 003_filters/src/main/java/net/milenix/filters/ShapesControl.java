/*
 * Builds the side panel that edits the style of the ShapesPlugin's shown shape. It offers an add
 * button per shape type, border, fill, line width and shadow settings, and a collapsible text
 * section. Every widget change goes through style(), which has the filter apply the change and
 * then calls sync() to read the resulting style back into all widgets. The updating flag is raised
 * during sync, so listeners fired by its programmatic changes do not write back. While the panel
 * is displayed, a global key dispatcher forwards its window's key events to the filter unless a
 * text component has focus.
 */
package net.milenix.filters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.JTextComponent;

import net.milenix.filters.components.JSmallCheckBox;
import net.milenix.filters.components.SmallFonts;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JAlphaColorSelector;
import se.dradedex.component.JCollapsiblePanel;
import se.dradedex.component.JFontComboBox;
import se.dradedex.component.JPlainButton;
import se.dradedex.component.RiverLayout2;
import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/** The controls for the {@link ShapesPlugin}. */
final class ShapesControl extends ControlPanel {
    private static final long serialVersionUID = 1L;

    private final ShapesPlugin filter;

    /**
     * True only inside sync. style() and the colour listeners ignore events while it is set, which
     * stops programmatic widget updates from feeding back into the filter.
     */
    private boolean updating;

    private final JCheckBox border = new JSmallCheckBox(Msg.getString(this, "filters.shapes.border"));

    private final JAlphaColorSelector borderColor = new JAlphaColorSelector(
            Msg.getString(this, "filters.shapes.borderColor"));

    private final JCheckBox fill = new JSmallCheckBox(Msg.getString(this, "filters.shapes.fill"));

    private final JAlphaColorSelector fillColor = new JAlphaColorSelector(
            Msg.getString(this, "filters.shapes.fillColor"));

    /**
     * Starts at 4 px and allows 1 to 100, the same bounds that sync clamps to.
     */
    private final JSpinner lineWidth = spinner(4, 1, 100);

    private final JCheckBox shadow = new JSmallCheckBox(Msg.getString(this, "filters.shapes.shadow"));

    private final JCollapsiblePanel textPanel = new JCollapsiblePanel(Msg.getString(this, "filters.shapes.text"));

    private final JLabel fontLabel = new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.font"));

    private final JFontComboBox fonts = new JFontComboBox();

    private final JLabel sizeLabel = new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.size"));

    /**
     * Starts at 28 and allows 4 to 500, matching the clamp in sync.
     */
    private final JSpinner textSize = spinner(28, 4, 500);

    private final JToggleButton bold = new JToggleButton("B");

    private final JToggleButton italic = new JToggleButton("I");

    private final JToggleButton alignLeft = new JToggleButton(Icons.small("text-left"));

    private final JToggleButton alignCenter = new JToggleButton(Icons.small("text-center"));

    private final JToggleButton alignRight = new JToggleButton(Icons.small("text-right"));

    private final JLabel textColorLabel = new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.text.color"));

    private final JAlphaColorSelector textColor = new JAlphaColorSelector(Msg.getString(this, "filters.text.textColor"));

    private final KeyEventDispatcher keys = new KeyEventDispatcher() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Returning false leaves the event to normal dispatch. A true result from handleKey
            // tells the focus manager the event is handled.
            if (!isShowing()) {
                return false;
            }
            Window window = SwingUtilities.getWindowAncestor(ShapesControl.this);
            Component source = e.getComponent();
            // Because && binds tighter than ||, the key must come from the panel's window itself
            // or from a component inside it. Keys from other windows, or arriving before the panel
            // has a window, are left alone.
            if (window == null || source == null || source != window && SwingUtilities.getWindowAncestor(source) != window) {
                return false;
            }
            // A focused text component keeps its keys, so typing is not passed to the filter.
            if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent) {
                return false;
            }
            return filter.handleKey(e);
        }
    };

    ShapesControl(ShapesPlugin filter) {
        this.filter = filter;
        setLayout(new RiverLayout2());
        setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 9));

        JPanel shapeButtons = new JPanel(new GridLayout(1, 0, 2, 0));
        shapeButtons.setOpaque(false);
        // One add button per entry in ShapeItem.TYPES. Its icon file, tooltip and accessible name
        // are all derived from the type string, and the button cannot take focus.
        for (String type : ShapeItem.TYPES) {
            JButton b = new JPlainButton(Icons.get(ShapesControl.class, "icons/shape-" + type + ".svg", 20));
            b.setToolTipText(Msg.getString(this, "filters.shapes.add." + type));
            b.getAccessibleContext().setAccessibleName(Msg.getString(this, "filters.shapes.add." + type));
            b.setFocusable(false);
            b.addActionListener(e -> filter.addShape(type));
            shapeButtons.add(b);
        }
        add("p", shapeButtons);

        for (AbstractButton b : new AbstractButton[]{border, fill, shadow}) {
            // These checkboxes cannot take keyboard focus, so a click leaves focus where it was.
            b.setFocusable(false);
        }
        border.addActionListener(e -> style(s -> s.setBorder(border.isSelected())));
        // The colour selectors report any property change. The listener therefore applies a colour
        // only when it is non-null, differs from the shown style's colour and no sync is running.
        borderColor.addPropertyChangeListener(e -> {
            Color c = borderColor.getColor();
            if (!updating && c != null && !c.equals(filter.shownStyle().getBorderColor())) {
                style(s -> s.setBorderColor(c));
            }
        });
        fill.addActionListener(e -> style(s -> s.setFill(fill.isSelected())));
        fillColor.addPropertyChangeListener(e -> {
            Color c = fillColor.getColor();
            if (!updating && c != null && !c.equals(filter.shownStyle().getFillColor())) {
                style(s -> s.setFillColor(c));
            }
        });
        // Spinner values are pixels. relativeLineWidth converts both the line width and the text
        // size before storing them, and sync converts back with lineWidthPx and textSizePx.
        lineWidth.addChangeListener(e -> style(s -> s.setLineWidth(filter.relativeLineWidth(intValue(lineWidth)))));
        shadow.addActionListener(e -> style(s -> s.setShadow(shadow.isSelected())));
        fonts.addActionListener(e -> style(s -> s.setFont((String) fonts.getSelectedItem())));
        textSize.addChangeListener(e -> style(s -> s.setTextSize(filter.relativeLineWidth(intValue(textSize)))));

        bold.setFont(bold.getFont().deriveFont(Font.BOLD));
        bold.setToolTipText(Msg.getString(this, "filters.text.bold"));
        italic.setFont(italic.getFont().deriveFont(Font.ITALIC));
        italic.setToolTipText(Msg.getString(this, "filters.text.italic"));
        bold.addActionListener(e -> style(s -> s.setBold(bold.isSelected())));
        italic.addActionListener(e -> style(s -> s.setItalic(italic.isSelected())));
        // The button group makes the three alignment toggles exclusive. Codes 0, 1 and 2 are used
        // for left, centre and right, the same mapping that sync reads back.
        ButtonGroup alignment = new ButtonGroup();
        alignment.add(alignLeft);
        alignment.add(alignCenter);
        alignment.add(alignRight);
        alignLeft.addActionListener(e -> style(s -> s.setTextAlignment(0)));
        alignCenter.addActionListener(e -> style(s -> s.setTextAlignment(1)));
        alignRight.addActionListener(e -> style(s -> s.setTextAlignment(2)));
        for (AbstractButton b : new AbstractButton[]{bold, italic, alignLeft, alignCenter, alignRight}) {
            b.setFocusable(false);
            // A look-and-feel client property that asks for toolbar-style button rendering.
            b.putClientProperty("JButton.buttonType", "toolBarButton");
        }
        for (AbstractButton b : new AbstractButton[]{bold, italic}) {
            Dimension d = b.getPreferredSize();
            // Bold and italic are made 4 px narrower than their preferred width, for example 30
            // becomes 26.
            b.setPreferredSize(new Dimension(d.width - 4, d.height));
        }
        textColor.addPropertyChangeListener(e -> {
            Color c = textColor.getColor();
            if (!updating && c != null && !c.equals(filter.shownStyle().getTextColor())) {
                style(s -> s.setTextColor(c));
            }
        });

        add("p", border);
        add("tab", borderColor);
        add("br", fill);
        add("tab", fillColor);
        add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.shapes.lineWidth")));
        add("tab", lineWidth);
        add(new JPropertyPanel.JSmallLabel("px"));
        add("br", shadow);

        JComponent text = textPanel.getContentPanel();
        text.setLayout(new RiverLayout2());
        text.setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 0));
        text.add(fontLabel);
        // The font box is eight times its font size wide, for example 96 px for a 12-point font,
        // and keeps its preferred height.
        fonts.setPreferredSize(new Dimension(8 * fonts.getFont().getSize(), fonts.getPreferredSize().height));
        text.add("tab hfill", fonts);
        text.add("br", sizeLabel);
        text.add("tab", textSize);
        text.add(group(bold, italic));
        text.add("br tab", group(alignLeft, alignCenter, alignRight));
        text.add("br", textColorLabel);
        text.add("tab", textColor);
        textPanel.setExpanded(true);
        add("p hfill", textPanel);

        add("p hfill", new HintText(Msg.getString(this, "filters.shapes.hint")));

        // The listeners are already attached, but sync's updating flag keeps this first fill from
        // changing the style.
        sync();
    }

    /** A small number spinner that commits on every valid edit. */
    private static JSpinner spinner(int value, int min, int max) {
        JSpinner s = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
        JComponent editor = s.getEditor();
        // These text-field settings apply only when the spinner uses a default editor with a
        // DefaultFormatter. commitsOnValidEdit makes each valid keystroke update the value and
        // fire the change listeners, instead of waiting for Enter or focus loss.
        if (editor instanceof JSpinner.DefaultEditor) {
            JFormattedTextField field = ((JSpinner.DefaultEditor) editor).getTextField();
            field.setColumns(3);
            if (field.getFormatter() instanceof DefaultFormatter) {
                ((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(true);
            }
        }
        return SmallFonts.apply(s);
    }

    private static int intValue(JSpinner s) {
        // SpinnerNumberModel holds Number values, so this works for any numeric type.
        return ((Number) s.getValue()).intValue();
    }

    /** Applies a change to the shown shape's style, unless synchronising. */
    private void style(Consumer<ShapeItem> change) {
        if (!updating) {
            filter.changeStyle(change);
            // Re-syncing after each change refreshes dependent widgets, such as enabling the fill
            // colour once fill is ticked.
            sync();
        }
    }

    /** Pulls the shown style into the controls. */
    void sync() {
        updating = true;
        try {
            ShapeItem s = filter.shownStyle();
            // Only a selected shape that is a line counts here. With nothing selected, the shown
            // style is treated as a non-line.
            boolean line = filter.getSelected() != null && filter.getSelected().isLine();
            // Lines are strokes, drawn and styled as such: fill and stroke cannot be toggled.
            border.setSelected(s.isBorder() || line);
            // For a line, border shows as ticked, both toggles are disabled and the border colour
            // stays enabled.
            border.setEnabled(!line);
            borderColor.setColor(s.getBorderColor());
            borderColor.setEnabled(s.isBorder() || line);
            fill.setSelected(s.isFill());
            fill.setEnabled(!line);
            fillColor.setColor(s.getFillColor());
            boolean fills = s.isFill() && !line;
            fillColor.setEnabled(fills);
            // Pixel sizes are clamped into the spinner ranges before display. For example, a 150
            // px line shows as 100 and a 0 px line as 1, and a text size of 2 shows as 4.
            lineWidth.setValue(Math.max(1, Math.min(100, filter.lineWidthPx(s))));
            shadow.setSelected(s.isShadow());
            boolean text = !line;
            fonts.setSelectedItem(s.getFont());
            textSize.setValue(Math.max(4, Math.min(500, filter.textSizePx(s))));
            bold.setSelected(s.isBold());
            italic.setSelected(s.isItalic());
            alignLeft.setSelected(s.getTextAlignment() == 0);
            alignCenter.setSelected(s.getTextAlignment() == 1);
            alignRight.setSelected(s.getTextAlignment() == 2);
            textColor.setColor(s.getTextColor());
            // Every text widget, including its label, is enabled only when the shape is not a
            // line.
            for (JComponent c : new JComponent[]{fontLabel, fonts, sizeLabel, textSize, bold, italic,
                    alignLeft, alignCenter, alignRight, textColorLabel, textColor}) {
                c.setEnabled(text);
            }
        } finally {
            // The flag is cleared in finally, so a failure while reading the style cannot leave
            // the listeners silenced.
            updating = false;
        }
    }

    /** A compact, gap-free run of toggle buttons. */
    static JPanel group(JComponent... buttons) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setOpaque(false);
        for (JComponent b : buttons) {
            panel.add(b);
        }
        return panel;
    }

    private static final int PREFERRED_WIDTH = 196;

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Unless a size was set explicitly, the preferred width is fixed at 196 px and the height
        // follows the layout.
        if (!isPreferredSizeSet()) {
            d.width = PREFERRED_WIDTH;
        }
        return d;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();
        if (!isMinimumSizeSet()) {
            // The minimum width never exceeds 196 px, for example a layout minimum of 250 becomes
            // 196.
            d.width = Math.min(d.width, PREFERRED_WIDTH);
        }
        return d;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing before adding keeps the dispatcher in the chain at most once, even if the panel
        // is added again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keys);
    }

    @Override
    public void removeNotify() {
        // The dispatcher is unregistered and the filter is told it is closed before the superclass
        // detaches the panel.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
        filter.closed();
        super.removeNotify();
    }

    /** Removes the key dispatcher. */
    void dispose() {
        // Unlike removeNotify, this does not call filter.closed().
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
    }
}
