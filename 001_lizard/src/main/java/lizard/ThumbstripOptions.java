/*
 * Thumbstrip option rows: the mediator's shared visibility checkbox with its tooltip, then a size
 * label beside the shared thumbstrip height control. ThumbstripSettings ties this panel's enabled
 * state to its checkbox.
 */
package lizard;

import javax.swing.JLabel;

import se.dradedex.component.ControlPanel;

class ThumbstripOptions extends ControlPanel {
  final ThumbstripSettings owner;
  ThumbstripOptions(final ThumbstripSettings owner) {
    super();
    this.owner = owner;
    this.owner.parent.thumbstripVisible.setToolTipText(this.owner.parent.gui.getText("ui.thumbstripVisibleInfo"));
    add("", this.owner.parent.thumbstripVisible);
    add("br", new JLabel(this.owner.parent.gui.getText("ui.size")));
    add("", this.owner.parent.thumbstripHeight);
  }
}
