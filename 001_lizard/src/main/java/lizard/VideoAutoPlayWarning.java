package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class Gui$2$27$2 extends MouseAdapter {
final Gui$2$27 parent;

Gui$2$27$2(Gui$2$27 parent) {
    super();
    this.parent = parent;
}

@Override
public void mouseReleased(MouseEvent e) {
    // Shows a modal warning on mouse release, owned by gui.window. Its title comes from the
    // ui.warning text.
    JOptionPane.showMessageDialog(parent.owner.gui.window, parent.owner.gui.getText("ui.videoAutoplayInfo1"), parent.owner.gui.getText("ui.warning"),
            JOptionPane.WARNING_MESSAGE);
}
}
