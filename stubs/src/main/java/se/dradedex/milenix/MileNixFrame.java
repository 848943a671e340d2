// Stand-in of the MileNix host: the main window, with its progress spinner and status bar.
package se.dradedex.milenix;

import javax.swing.JFrame;
import javax.swing.JLabel;

import se.dradedex.component.JProgressSpinner;

public class MileNixFrame extends JFrame {
    public final JProgressSpinner progressSpinner = new JProgressSpinner();
    public final JLabel statusBar = new JLabel(" ");

    public MileNixFrame(String title) {
        super(title);
    }
}
