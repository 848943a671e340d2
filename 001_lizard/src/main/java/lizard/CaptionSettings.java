/*
 * Caption settings page. It stacks a top bar caption section above an image caption section, both
 * built from widgets held by the shared mediator, and stores a help page address under the
 * helpPage client property.
 */
package lizard;

import se.dradedex.component.ControlPanel;

// Captions
class CaptionSettings extends ControlPanel {
  ControlPanel titleCaption;
  ControlPanel imageCaption;
  final Gui.Mediator parent;
  CaptionSettings(final Gui.Mediator parent) {
    this.parent = parent;
    titleCaption = new TopBarCaption(this, parent.gui.getText("ui.topBar"));
    imageCaption = new ImageCaption(this,parent.gui.getText("ui.caption"));
    add("hfill", titleCaption);
    add("br hfill", imageCaption);
    putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Lightbox/Caption");
  }
}
