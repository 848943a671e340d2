/*
 * Top bar caption section. It lays out the shared image-number checkbox, the title caption preset
 * combo box and the template text area. Once the skin is ready, choosing a preset copies its value
 * into the template, and TitleCaptionPresetMonitor shows the template editor only for the custom
 * entry.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;

class TopBarCaption extends ControlPanel {
  JScrollPane titleCaptionPane;
  final CaptionSettings owner;
  TopBarCaption(final CaptionSettings owner,String title) {
    super(title);
    this.owner = owner;
    titleCaptionPane = new JScrollPane(this.owner.parent.titleCaptionTemplate);
    this.owner.parent.showImageNumbers.setToolTipText(this.owner.parent.gui.getText("ui.showImageNumbersInfo"));
    // Guarded by isSkinReady, so selection changes before the skin is ready never overwrite the
    // template. After that, any preset except the "<!--custom-->" marker replaces the template
    // text with its value, and custom leaves the text for hand editing.
    this.owner.parent.titleCaptionPresets.addItemListener(e -> {
        if (this.owner.parent.gui.isSkinReady()) {
          String s = this.owner.parent.gui.getSelectedValue(this.owner.parent.titleCaptionPresets);
          if (!s.equals("<!--custom-->")) this.owner.parent.titleCaptionTemplate.setText(s);
        }
      });
    // The monitor tracks the same combo box, so the template pane's visibility follows the
    // selection.
    new TitleCaptionPresetMonitor(this).add(this.owner.parent.titleCaptionPresets).done();
    // The template area wraps at word boundaries, unlike the code hook editors, and uses the GUI's
    // monospace font with two-column tabs.
    this.owner.parent.titleCaptionTemplate.setEditable(true); this.owner.parent.titleCaptionTemplate.setLineWrap(true); this.owner.parent.titleCaptionTemplate.setWrapStyleWord(true); this.owner.parent.titleCaptionTemplate.setFont(this.owner.parent.gui.mono); this.owner.parent.titleCaptionTemplate.setTabSize(2); 
    titleCaptionPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.captionTemplate")));
    add("", this.owner.parent.showImageNumbers);
    add("br", new JLabelFor(this.owner.parent.gui.getText("ui.template"), this.owner.parent.titleCaptionPresets));
    add("tab", this.owner.parent.titleCaptionPresets);
    add("br hfill", titleCaptionPane);
  }
}
