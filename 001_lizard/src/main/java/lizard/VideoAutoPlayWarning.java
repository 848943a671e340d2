/*
 * On mouse release, shows a modal warning dialog over the gui window with the video autoplay info
 * text and a localized warning title.
 */
package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class VideoAutoPlayWarning extends MouseAdapter {
final SlideshowSettings parent;

VideoAutoPlayWarning(SlideshowSettings parent) {
    super();
    this.parent = parent;
}

@Override
public void mouseReleased(MouseEvent e) {
    JOptionPane.showMessageDialog(parent.parent.gui.window, parent.parent.gui.getText("ui.videoAutoplayInfo1"), parent.parent.gui.getText("ui.warning"),
            JOptionPane.WARNING_MESSAGE);
}
}
