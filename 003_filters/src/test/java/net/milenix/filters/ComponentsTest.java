package net.milenix.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;

import org.junit.Test;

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
            s.getTextField().setText("250");
            s.getTextField().postActionEvent();
            assertEquals(100, s.getValue());
            s.getTextField().setText("abc");
            s.getTextField().postActionEvent();
            assertEquals("100", s.getTextField().getText());
            BaseHost.find(s, JButton.class).get(0).doClick();
            assertEquals(30, s.getValue());
            assertEquals(List.of(s, s, s), sources);
            s.removeResetButton();
            assertTrue(BaseHost.find(s, JButton.class).isEmpty());
        });
    }
}
