package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class Gui$2$27$3 extends MouseAdapter {
final Gui$2$27 parent;

Gui$2$27$3(Gui$2$27 parent) {
    super();
    this.parent = parent;
}

@Override
public void mouseReleased(MouseEvent e) {
    // Modal; it blocks until dismissed. Unlike the video autoplay warning, this title is the
    // literal "Warning" and is not localized.
    JOptionPane
            .showMessageDialog(
                    parent.owner.gui.window,
                    parent.owner.gui.getText("ui.autoPanoInfo"),
                    "Warning",
                    JOptionPane.WARNING_MESSAGE);
}
}
