// Stand-in of the MileNix host: a choice of the installed font families.
package se.dradedex.component;

import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;

public class JFontComboBox extends JComboBox<String> {
    public JFontComboBox() {
        super(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    }
}
