// Stand-in of the MileNix host: only the small label of the host's property panel.
package se.dradedex.explorer;

import javax.swing.JLabel;

public class JPropertyPanel {
    private JPropertyPanel() {
    }

    public static class JSmallLabel extends JLabel {
        public JSmallLabel(String text) {
            super(text);
            setFont(getFont().deriveFont(getFont().getSize2D() - 2));
        }
    }
}
