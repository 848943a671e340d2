/*
 * Image caption section. It lays out the mediator's shared preset combo box, caption template text
 * area and caption visibility checkbox. Choosing a preset copies its value into the template, and
 * a monitor shows the template editor only while the custom entry is chosen.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;

class ImageCaption extends ControlPanel {
  JScrollPane imageCaptionPane;
  final CaptionSettings owner;
  ImageCaption(final CaptionSettings owner,String title) {
    super(title);
    this.owner = owner;
    imageCaptionPane = new JScrollPane(this.owner.parent.imageCaptionTemplate);
    // Any selection other than the "<!--custom-->" marker overwrites the template text with that
    // preset's value, so the preset value is the template itself. Choosing custom keeps the
    // current text for hand editing.
    this.owner.parent.imageCaptionPresets.addItemListener(e -> { String s = this.owner.parent.gui.getSelectedValue(this.owner.parent.imageCaptionPresets); if (!s.equals("<!--custom-->")) this.owner.parent.imageCaptionTemplate.setText(s); });
    // Registers ImageCaptionPresetMonitor on the same combo box, so the scroll pane's visibility
    // follows the selection.
    new ImageCaptionPresetMonitor(this).add(this.owner.parent.imageCaptionPresets).done();
    // The template wraps at word boundaries, unlike the code hook editors.
    this.owner.parent.imageCaptionTemplate.setEditable(true); this.owner.parent.imageCaptionTemplate.setLineWrap(true); this.owner.parent.imageCaptionTemplate.setWrapStyleWord(true); this.owner.parent.imageCaptionTemplate.setFont(this.owner.parent.gui.mono); this.owner.parent.imageCaptionTemplate.setTabSize(2); 
    imageCaptionPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.captionTemplate")));
    add("", new JLabelFor(this.owner.parent.gui.getText("ui.template"), this.owner.parent.imageCaptionPresets));
    add("tab", this.owner.parent.imageCaptionPresets);
    add("br hfill", imageCaptionPane);
    add("br", this.owner.parent.captionVisible);
  }
}
