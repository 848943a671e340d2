package net.milenix.filters.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * A slider with a number field that shows and edits its value, and a button that resets it to the
 * value it started with. Every change of the value, also one made with getSlider().setValue, fires
 * an ActionEvent whose source is this component.
 */
public class ExtendedSlider extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JSlider slider;
    private final JTextField textField = new JTextField(3);
    private final JButton resetButton = new JButton("\u21ba");
    private final JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

    public ExtendedSlider(int orientation, int min, int max, int value) {
        super(new BorderLayout(2, 0));
        slider = new JSlider(orientation, min, max, value);
        textField.setHorizontalAlignment(JTextField.RIGHT);
        textField.setText(Integer.toString(value));
        slider.addChangeListener(e -> {
            textField.setText(Integer.toString(slider.getValue()));
            fireActionPerformed();
        });
        textField.addActionListener(e -> takeText());
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                takeText();
            }
        });
        resetButton.addActionListener(e -> slider.setValue(value));
        fieldPanel.setOpaque(false);
        fieldPanel.add(textField);
        fieldPanel.add(resetButton);
        setOpaque(false);
        setSliderFill(false);
    }

    /** A number typed in the field moves the slider, clamped to its range; other text is undone. */
    private void takeText() {
        try {
            slider.setValue(Integer.parseInt(textField.getText().trim()));
        } catch (NumberFormatException ex) {
            // nothing to take
        }
        textField.setText(Integer.toString(slider.getValue()));
    }

    private void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "value");
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public JSlider getSlider() {
        return slider;
    }

    public JTextField getTextField() {
        return textField;
    }

    public int getValue() {
        return slider.getValue();
    }

    public void setSliderWidth(int width) {
        slider.setPreferredSize(new Dimension(width, slider.getPreferredSize().height));
        revalidate();
    }

    public void removeResetButton() {
        fieldPanel.remove(resetButton);
        revalidate();
    }

    /** With fill, the slider takes all the width this component gets; else its own width. */
    public void setSliderFill(boolean fill) {
        remove(slider);
        remove(fieldPanel);
        add(slider, fill ? BorderLayout.CENTER : BorderLayout.WEST);
        add(fieldPanel, fill ? BorderLayout.EAST : BorderLayout.CENTER);
        revalidate();
    }
}
