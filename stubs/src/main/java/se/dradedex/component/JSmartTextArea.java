// Stand-in of the MileNix host: the host's text area.
package se.dradedex.component;

import javax.swing.JTextArea;

public class JSmartTextArea extends JTextArea {
    public JSmartTextArea(int rows, int columns) {
        super(rows, columns);
    }
}
