/*
 * On mouse release, shows a modal warning dialog over the gui window with the auto-pan info text;
 * the gui is reached through the settings panel's own parent.
 */
package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class AutoPanoWarning extends MouseAdapter {
final SlideshowSettings parent;

AutoPanoWarning(SlideshowSettings parent) {
    super();
    this.parent = parent;
}

@Override
public void mouseReleased(MouseEvent e) {
    JOptionPane
            .showMessageDialog(
                    parent.parent.gui.window,
                    parent.parent.gui.getText("ui.autoPanoInfo"),
                    "Warning",
                    JOptionPane.WARNING_MESSAGE);
}
}
