// Stand-in of the MileNix host: runs onChange whenever one of the watched components changes.
package se.dradedex.component;

import java.awt.ItemSelectable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class StateMonitor {

    public abstract void onChange();

    public StateMonitor add(JComponent c) {
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    onChange();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    onChange();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    onChange();
                }
            });
        } else if (c instanceof ItemSelectable) {
            ((ItemSelectable) c).addItemListener(e -> onChange());
        } else if (c instanceof JSpinner) {
            ((JSpinner) c).addChangeListener(e -> onChange());
        } else if (c instanceof JSlider) {
            ((JSlider) c).addChangeListener(e -> onChange());
        } else if (c instanceof JList) {
            ((JList<?>) c).addListSelectionListener(e -> onChange());
        }
        return this;
    }

    /** Ends the adding and brings the state in line with the components once. */
    public void done() {
        onChange();
    }
}
