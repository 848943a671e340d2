/*
 * Thumbstrip settings page. The shared useThumbstrip checkbox sits on top and a ThumbstripOptions
 * panel below it, whose enabled state follows that checkbox through whenSelectedEnable. The
 * options panel gets the GUI's empty border.
 */
package lizard;

import javax.swing.JComponent;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;

class ThumbstripSettings extends ControlPanel {
  ControlPanel thumbStripSettings;
  final Gui.Mediator parent;
  ThumbstripSettings(final Gui.Mediator parent) {
    super();
    this.parent = parent;
    // Created first because the whenSelectedEnable call and the layout below both need this
    // instance.
    thumbStripSettings = new ThumbstripOptions(this);
    this.parent.useThumbstrip.setToolTipText(this.parent.gui.getText("ui.showThumbstripInfo"));
    thumbStripSettings.setBorder(this.parent.gui.emptyBorder);
    ComponentUtilities.whenSelectedEnable(this.parent.useThumbstrip, new JComponent[] { thumbStripSettings });
    add("", this.parent.useThumbstrip);
    add("br tab", thumbStripSettings);
  }
}
