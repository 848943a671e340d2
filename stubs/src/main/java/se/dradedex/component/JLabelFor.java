// Stand-in of the MileNix host: a label that names the component it stands for.
package se.dradedex.component;

import java.awt.Component;

import javax.swing.JLabel;

public class JLabelFor extends JLabel {
    public JLabelFor(String text, Component labelFor) {
        super(text);
        setLabelFor(labelFor);
    }
}
