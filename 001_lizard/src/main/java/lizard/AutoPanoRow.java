/*
 * Lays out one row of the auto-pan start and speed controls, each after its label, all owned by
 * SlideshowSettings.
 */
package lizard;

import se.dradedex.component.ControlPanel;

class AutoPanoRow extends ControlPanel {
    final SlideshowSettings parent;

    AutoPanoRow(SlideshowSettings parent) {
        super();
        this.parent = parent;
        add("", parent.autoPanoStartLabel);
        add("tab", parent.autoPanoStart);
        add(" ", parent.autoPanoSpeedLabel);
        add("tab", parent.autoPanoSpeed);
    }
}
