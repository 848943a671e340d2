/*
 * Wraps a single slider bound to one integer setting through a getter and a setter supplied by the
 * plugin. The slider starts at the getter's value clamped to its range. Slider actions call the
 * setter only when the value differs from the current setting.
 */
package net.milenix.filters;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.swing.JLabel;
import javax.swing.JSlider;

import net.milenix.filters.components.ExtendedSlider;

import se.dradedex.milenix.Msg;

/** The control for any plugin that takes a single slider control */
public class SliderControl extends FilterControl {
    private static final long serialVersionUID = 1L;

    private final ExtendedSlider slider;

    private final IntSupplier get;

    private final IntConsumer set;

    public SliderControl(BasicFilter tool, String labelKey, int min, int max, int defaultValue, IntSupplier get,
            IntConsumer set) {
        this.get = get;
        this.set = set;

        // init runs with the plugin before the slider and label are built and added.
        init(tool);

        slider = new ExtendedSlider(JSlider.HORIZONTAL, min, max, Math.max(min, Math.min(max, get.getAsInt())));
        slider.getSlider().setPaintLabels(false);
        slider.getSlider().setPaintTicks(false);
        // A double click resets the slider to its default value
        slider.getSlider().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The default is clamped into range too, for example a default of 150 on a 0
                    // to 100 slider becomes 100.
                    slider.getSlider().setValue(Math.max(min, Math.min(max, defaultValue)));
                }
            }
        });
        slider.setSliderWidth(110);
        slider.removeResetButton();
        slider.addActionListener(this);

        add(new JLabel(Msg.getString(this, labelKey)));
        add("br", slider);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        // Skipping equal values avoids calling the setter, and any re-render it triggers, when the
        // slider reports a value the plugin already holds.
        if (e.getSource() == slider && slider.getValue() != get.getAsInt()) {
            set.accept(slider.getValue());
        }
    }
}
