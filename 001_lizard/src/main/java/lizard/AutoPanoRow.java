package lizard;

import se.dradedex.component.ControlPanel;

/**
 * Lays out the parent's auto-pano start and speed controls on one row. Those fields must exist
 * before this is constructed.
 */
class Gui$2$27$1 extends ControlPanel {
    final Gui$2$27 parent;

    Gui$2$27$1(Gui$2$27 parent) {
        super();
        this.parent = parent;
        add("", parent.autoPanoStartLabel);
        add("tab", parent.autoPanoStart);
        add(" ", parent.autoPanoSpeedLabel);
        add("tab", parent.autoPanoSpeed);
    }
}
