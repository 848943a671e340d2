/*
 * Checks, on the event thread, an ExtendedSlider's events and clamping. Also checks that every
 * base filter found through ServiceLoader opens on a gradient and shows resolved texts, not
 * message keys, in its name and controls.
 */
package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.filters.components.ExtendedSlider;

public class ComponentsTest {

    @Test
    public void extendedSliderReportsEachChangeFromSliderFieldAndReset() throws Exception {
        BaseHost.edt(() -> {
            ExtendedSlider s = new ExtendedSlider(JSlider.HORIZONTAL, 0, 100, 30);
            List<Object> sources = new ArrayList<>();
            s.addActionListener((ActionEvent e) -> sources.add(e.getSource()));
            s.getSlider().setValue(60);
            assertEquals("60", s.getTextField().getText());
            // 250 lies above the maximum of 100, so the slider clamps it.
            s.getTextField().setText("250");
            s.getTextField().postActionEvent();
            assertEquals(100, s.getValue());
            // Text that is not a number leaves the value alone and puts the field back to 100.
            s.getTextField().setText("abc");
            s.getTextField().postActionEvent();
            assertEquals("100", s.getTextField().getText());
            BaseHost.find(s, JButton.class).get(0).doClick();
            assertEquals(30, s.getValue());
            // Three events are expected: the move to 60, the clamp to 100 and the reset to 30. The
            // rejected text changes nothing and fires nothing.
            assertEquals(List.of(s, s, s), sources);
            s.removeResetButton();
            assertTrue(BaseHost.find(s, JButton.class).isEmpty());
        });
    }

    @Test
    public void theBaseFiltersAreRegisteredAndShowTextsNotKeys() throws Exception {
        List<String> found = new ArrayList<>();
        // Only filters registered for ServiceLoader are found, so a filter left out of the
        // registration fails the check below.
        for (MileNixImageFilter f : ServiceLoader.load(MileNixImageFilter.class))
            found.add(f.getClass().getSimpleName());
        for (String name : List.of("Blur", "Sharpen", "Sepia", "Gamma", "Flip", "Straighten", "Cropping", "RegionPixelate")) {
            assertTrue(name, found.contains(name + "FilterPlugin"));
            MileNixImageFilter f = (MileNixImageFilter) Class.forName("net.milenix.filters." + name + "FilterPlugin")
                    .getDeclaredConstructor().newInstance();
            // Opened on the event thread through the same calls the host makes, before any
            // controls are read.
            BaseHost.edt(() -> BaseHost.open(f, BaseHost.gradient(120, 90)));
            List<String> texts = new ArrayList<>(List.of(f.getName()));
            List<JComponent> roots = new ArrayList<>();
            if (f.getControls() != null) {
                roots.add(f.getControls());
                // the crop control's header buttons
                Object header = f.getControls().getClientProperty("JCollapsiblePanel.headerComponent");
                if (header != null)
                    roots.add((JComponent) header);
            }
            for (JComponent c : roots) {
                BaseHost.find(c, JLabel.class).forEach(l -> texts.add(l.getText()));
                BaseHost.find(c, JTextComponent.class).forEach(t -> texts.add(t.getText()));
                for (JComboBox<?> b : BaseHost.find(c, JComboBox.class))
                    for (int i = 0; i < b.getItemCount(); i++)
                        texts.add(String.valueOf(b.getItemAt(i)));
                // Text and tooltip are joined into one string, so a key left in either is caught.
                // A null part only adds the word null.
                BaseHost.find(c, AbstractButton.class).forEach(b -> texts.add(b.getText() + b.getToolTipText()));
            }
            // Message keys begin with filters., as the crop hints' keys show, so any text holding
            // it was never looked up.
            for (String t : texts)
                assertFalse(name + ": " + t, String.valueOf(t).contains("filters."));
        }
    }
}
