package net.milenix.filters.components;

import javax.swing.JCheckBox;

/**
 * A check box in the small font of the filter controls.
 */
public class JSmallCheckBox extends JCheckBox {
    private static final long serialVersionUID = 1L;

    public JSmallCheckBox(String text) {
        super(text);
        SmallFonts.apply(this);
    }
}
