// Stand-in of the MileNix host: shows that work is going on until each started work is done.
package se.dradedex.component;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JProgressSpinner extends JProgressBar {
    private int working;

    public JProgressSpinner() {
        setVisible(false);
    }

    public synchronized void workStarted() {
        working++;
        showBusy(true);
    }

    public synchronized void workDone() {
        working = Math.max(0, working - 1);
        showBusy(working > 0);
    }

    private void showBusy(boolean busy) {
        SwingUtilities.invokeLater(() -> {
            setIndeterminate(busy);
            setVisible(busy);
        });
    }
}
