package net.milenix.filters;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.milenix.filters.components.ExtendedSlider;
import net.milenix.filters.components.SmallFonts;

import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Msg;

/**
 * The controls of the red eye filter: where the current circle is, how much red it takes out, how
 * much darker the pupil gets and how far the red is followed, and buttons that add and remove
 * circles. The darkening is value2 as a share of value1 (the circle's valueFactor).
 */
public class RedEyeControl extends FilterControl implements MultipleResizableCircleControl {
    private static final long serialVersionUID = 1L;

    protected RedEyeFilterPlugin plugin;
    private final JLabel circleLabel = new JPropertyPanel.JSmallLabel(" ");
    private final ExtendedSlider value1Slider = slider(100);
    private final ExtendedSlider factorSlider = slider(50);
    private final ExtendedSlider gapSlider = slider(70);
    private final JButton addButton = new JButton(Msg.getString(this, "filters.redEye.add"));
    private final JButton removeButton = new JButton(Msg.getString(this, "filters.redEye.remove"));
    private int objectWidth;
    private int objectHeight;

    public RedEyeControl(RedEyeFilterPlugin plugin) {
        this.plugin = plugin;
        init(plugin);
        add(circleLabel);
        add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.redEye.value1")));
        add("br", value1Slider);
        add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.redEye.valueFactor")));
        add("br", factorSlider);
        add("br", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.redEye.maxGap")));
        add("br", gapSlider);
        add("br", SmallFonts.apply(addButton));
        add(SmallFonts.apply(removeButton));
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        checkButtons();
    }

    private ExtendedSlider slider(int value) {
        ExtendedSlider s = new ExtendedSlider(JSlider.HORIZONTAL, 0, 100, value);
        s.setSliderWidth(110);
        s.removeResetButton();
        SmallFonts.apply(s);
        s.addActionListener(this);
        return s;
    }

    private static int percent(double v) {
        return (int) Math.round(v * 100);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Object s = e.getSource();
        // Sliders set from the current circle change nothing.
        if (s == value1Slider && value1Slider.getValue() != percent(plugin.getValue1())) {
            double v = value1Slider.getValue() / 100.0;
            plugin.adjustValue1(v);
            plugin.adjustValue2(v * plugin.getValueFactor());
        } else if (s == factorSlider && factorSlider.getValue() != percent(plugin.getValueFactor())) {
            double f = factorSlider.getValue() / 100.0;
            plugin.adjustValueFactor(f);
            plugin.adjustValue2(plugin.getValue1() * f);
        } else if (s == gapSlider && gapSlider.getValue() != percent(plugin.getMaxGap())) {
            plugin.adjustMaxGap(gapSlider.getValue() / 100.0);
        } else if (s == addButton) {
            plugin.addObject();
            plugin.renderPreview();
        } else if (s == removeButton) {
            plugin.removeObject();
        }
    }

    /** Shows the plugin's current circle, also one read back from saved settings. */
    @Override
    public void addNotify() {
        super.addNotify();
        adjustResizableObject(plugin.getResizableObject());
    }

    /** Shows the circle's place and settings. */
    @Override
    public void adjustResizableObject(ResizableObject object) {
        RedEyeCircle c = (RedEyeCircle) object;
        value1Slider.getSlider().setValue(percent(c.getValue1()));
        factorSlider.getSlider().setValue(percent(c.getValueFactor()));
        gapSlider.getSlider().setValue(percent(c.getMaxGap()));
        if (c.isInitial()) {
            circleLabel.setText(Msg.getString(this, "filters.redEye.hint"));
        } else {
            update(c.getX1(), c.getY1(), c.getRadius(), c.getRadius2());
        }
        checkButtons();
    }

    /** Adding waits until the current circle is placed; the last unplaced circle stays. */
    @Override
    public void checkButtons() {
        boolean placed = !plugin.getResizableObject().isInitial();
        addButton.setEnabled(placed);
        removeButton.setEnabled(placed || plugin.getObjectVector().size() > 1);
    }

    @Override
    public void setObjectWidth(int width) {
        objectWidth = width;
    }

    @Override
    public void setObjectHeight(int height) {
        objectHeight = height;
    }

    /** Shows the centre (x1, y1) and the radius x2 of the current circle in pixels. */
    @Override
    public void update(double x1, double y1, double x2, double y2) {
        int w = Math.max(1, objectWidth - 1);
        circleLabel.setText(Msg.getString(this, "filters.redEye.circle", plugin.getResizableObject().getName(),
                Math.round(x1 * w), Math.round(y1 * Math.max(1, objectHeight - 1)), Math.round(x2 * w)));
    }
}
