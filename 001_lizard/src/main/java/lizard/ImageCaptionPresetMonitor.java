/*
 * Shows the image caption template pane only while the image caption preset combo box holds the
 * "<!--custom-->" value, and hides it for every other preset.
 */
package lizard;

import se.dradedex.component.StateMonitor;

class ImageCaptionPresetMonitor extends StateMonitor {
  final ImageCaption owner;
  ImageCaptionPresetMonitor(final ImageCaption owner) { this.owner = owner; }
  public void onChange() {
    String s = owner.owner.parent.gui.getSelectedValue(owner.owner.parent.imageCaptionPresets);
    owner.imageCaptionPane.setVisible(s.equals("<!--custom-->"));
  }
}
