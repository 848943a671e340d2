// Stand-in of the MileNix host: a flat button without border or filled background.
package se.dradedex.component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

public class JPlainButton extends JButton {
    public JPlainButton(Action action) {
        super(action);
        plain();
    }

    public JPlainButton(Icon icon) {
        super(icon);
        plain();
    }

    public JPlainButton(String text, Icon icon) {
        super(text, icon);
        plain();
    }

    private void plain() {
        setBorder(BorderFactory.createEmptyBorder());
        setContentAreaFilled(false);
        setFocusPainted(false);
    }
}
