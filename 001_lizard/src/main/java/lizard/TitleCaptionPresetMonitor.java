/*
 * Shows the title caption template pane only while the title caption preset combo box holds the
 * "<!--custom-->" value, and hides it for every other preset.
 */
package lizard;

import se.dradedex.component.StateMonitor;

class TitleCaptionPresetMonitor extends StateMonitor {
  final TopBarCaption owner;
  TitleCaptionPresetMonitor(final TopBarCaption owner) { this.owner = owner; }
  public void onChange() {
    String s = owner.owner.parent.gui.getSelectedValue(owner.owner.parent.titleCaptionPresets);
    owner.titleCaptionPane.setVisible(s.equals("<!--custom-->"));
  }
}
